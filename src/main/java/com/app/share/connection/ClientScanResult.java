/*
 * Holds one peer device found during a network scan: its IP, hardware address, device name,
 * reachability, a picture path, an Oreo flag and a counter that starts at MAX_OREO_SCAN. Equality
 * compares the device name joined with the IP, while hashCode uses the IP alone.
 */
package com.app.share.connection;

public class ClientScanResult {

    private String IpAddr;
    private String HWAddr;
    private String Device;
    private boolean isReachable;
    public static final int MAX_OREO_SCAN = 5;
    private String mPicPath;
    private boolean isOreo;
    /**
     * Starts at 5; the setter replaces it with any value, and this class applies no bounds.
     */
    private int oreoCount = MAX_OREO_SCAN;

    public ClientScanResult() {
        // The IP starts as an empty string so hashCode can run before setIpAddr is called.
        IpAddr = "";
    }

    public ClientScanResult(String IpAddr, String HWAddr, String Device, boolean isReachable) {
        this.IpAddr = IpAddr;
        this.HWAddr = HWAddr;
        this.Device = Device;
        this.isReachable = isReachable;
    }

    public String getIpAddr() {
        return IpAddr;
    }

    public void setIpAddr(String ipAddr) {
        IpAddr = ipAddr;
    }

    public String getHWAddr() {
        return HWAddr;
    }

    public void setHWAddr(String HWAddr) {
        this.HWAddr = HWAddr;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        Device = device;
    }

    public boolean isReachable() {
        return isReachable;
    }

    public void setReachable(boolean reachable) {
        isReachable = reachable;
    }

    public String getmPicPath() {
        return mPicPath;
    }

    public void setmPicPath(String mPicPath) {
        this.mPicPath = mPicPath;
    }

    @Override
    public int hashCode() {
        // Needs a non-null IP; the four-argument constructor stores whatever it is given.
        return IpAddr.hashCode();
    }

    public boolean isOreo() {
        return isOreo;
    }

    public void setOreo(boolean oreo) {
        isOreo = oreo;
    }

    public int getOreoCount() {
        return oreoCount;
    }

    public void setOreoCount(int oreoCount) {
        this.oreoCount = oreoCount;
    }

    @Override
    public boolean equals(Object obj) {
        // The argument is cast without a type check, so equals is only meant for ClientScanResult
        // values.
        ClientScanResult thatDevice = (ClientScanResult) obj;
        return (Device + IpAddr).equals(thatDevice.Device + thatDevice.IpAddr);
    }
}
