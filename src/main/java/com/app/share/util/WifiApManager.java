/*
 * Controls the device's Wi-Fi radio and hotspot so that two devices can share over a direct link.
 * One side raises a hotspot, either an open one through hidden WifiManager methods called by
 * reflection or a local-only hotspot. The other side scans, picks the first hotspot whose SSID
 * matches one of two patterns, and joins it by adding and enabling a network config. The
 * constructor chooses the role: a ReceiverShareActivity records the Wi-Fi state for later
 * restoring, while any other activity gets a main-looper Handler used to retry scans. Every
 * connect path ends in connectToWifi, which stores the network id that disConnect later removes.
 */
package com.app.share.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.ReceiverShareActivity;
import com.app.share.connection.ClientScanResult;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class WifiApManager {
    /**
     * Broadcast action for hotspot state changes; registered in startLocalOnlyHotspot and matched
     * again in WifiAPReceiver.onReceive.
     */
    private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /**
     * Compared both with the reflective getWifiApState result and with the broadcast's wifi_state
     * extra.
     */
    private static final int WIFI_AP_STATE_FAILED = 14;
    private static final int WIFI_AP_STATE_DISABLED = 11;
    /**
     * One list reused across getClientList calls: it is cleared rather than replaced, and the
     * listener is handed this same list object.
     */
    private ArrayList<ClientScanResult> result;
    private final WifiManager mWifiManager;
    /**
     * Captured only on the ReceiverShareActivity path; elsewhere it stays false, so disConnect
     * then switches Wi-Fi off.
     */
    private boolean wifiPreviousState;
    private final BaseActivity mActivity;
    /**
     * Hotspot config read before Oreo and written back when setWifiApEnabled(false) runs; stays
     * null on Oreo and later.
     */
    private WifiConfiguration defaultConfiguration;
    private WifiAPReceiver mWifiAPReceiver;
    /**
     * Null for ReceiverShareActivity and after clearMemory, and in both cases requestWiFiScan
     * schedules no retry.
     */
    private Handler mWifiScanReceiverHandler;
    /**
     * True while a delayed scan retry is pending; a successful scan or the retry itself resets it.
     */
    private boolean scanRequestReceived = false;
    /**
     * Earliest wall-clock time in milliseconds at which a new scan may be requested; 0 lets the
     * first request through.
     */
    private long nextScanRequested = 0;
    /**
     * Network id joined by the last successful connectToWifi, or -1 when there is none to remove
     * in disConnect.
     */
    private int connectedNetworkId = -1;
    private static final int SCAN_REQUEST_INTERVAL = 500;

    /**
     * The activity type decides whether the current Wi-Fi state is saved for restoring or a
     * scan-retry handler is created; the two are never both set up.
     */
    public WifiApManager(BaseActivity activity) {

        mActivity = activity;
        mWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (activity instanceof ReceiverShareActivity) {
            saveWifiCurrentState();
        } else {
            mWifiScanReceiverHandler = new Handler(activity.getMainLooper());
        }
    }

    /**
     * Before API 26 the current hotspot config is read through the hidden getWifiApConfiguration;
     * on any version the Wi-Fi enabled flag is recorded.
     */
    private void saveWifiCurrentState() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            defaultConfiguration = WifiApManager.this.getWifiApConfiguration();
        }
        wifiPreviousState = mWifiManager.isWifiEnabled();
    }

    /**
     * The receiver is unregistered only if startLocalOnlyHotspot registered one; then all cached
     * references are dropped.
     */
    public void clearMemory(AppCompatActivity activity) {
        if(mWifiAPReceiver != null) {
            activity.unregisterReceiver(mWifiAPReceiver);
        }
        clearMemory();
    }
    /**
     * After this, startLocalOnlyHotspot would register a fresh receiver and requestWiFiScan can no
     * longer post retries.
     */
    public void clearMemory() {
        Log.e("WifiApManager", "Hello Error in clearMemory");
        mWifiAPReceiver = null;
        result = null;
        defaultConfiguration = null;
        mWifiScanReceiverHandler = null;
    }
    public void disConnect() {

        // The WifiManager calls run on the shared thread pool instead of the caller's thread; the
        // Boolean result is not used.
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... strings) {

                mWifiManager.disconnect();

                // Only the network added by a successful connectToWifi is disabled and removed;
                // other saved networks are left in place.
                if (connectedNetworkId != -1) {
                    mWifiManager.disableNetwork(connectedNetworkId);
                    mWifiManager.removeNetwork(connectedNetworkId);
                }

                // Wi-Fi is switched off again only if it was off when the state was saved; if it
                // was on, it is left as it is.
                if (!wifiPreviousState) {
                    mWifiManager.setWifiEnabled(wifiPreviousState);
                }
                return true;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Builds an open config with a fixed SSID and no key management, then calls the hidden
     * setWifiApEnabled by reflection. It returns that call's result, or false on any exception,
     * including when the method does not exist.
     */
    public boolean setWifiApEnabled(boolean enabled) {
        if (enabled && mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }

        try {
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            WifiConfiguration netConfig = new WifiConfiguration();
            netConfig.SSID = "SHAREAall_app";

            netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // When enabling, the hotspot is first switched off with the same config, so an already
            // running hotspot is restarted with this config.
            if (enabled) {
                method.invoke(mWifiManager, netConfig, false);
            }
            final boolean b = (Boolean) method.invoke(mWifiManager, netConfig, enabled);

            // The pre-Oreo config saved at construction is written back only when turning the
            // hotspot off.
            if (!enabled && defaultConfiguration != null) {
                Log.d("WifiApManager", "Hello WifiApManager.setWifiApEnabled default set :" + setWifiApConfiguration(defaultConfiguration));
            }
            return b;
        } catch (Exception e) {
            System.out.println("exception inside wifiapmanager " + e.getCause());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reflective read of the hidden hotspot config; any failure is logged and gives null.
     */
    private WifiConfiguration getWifiApConfiguration() {
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            return (WifiConfiguration) method.invoke(mWifiManager);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "", e);
            return null;
        }
    }

    /**
     * Reflective write of the hidden hotspot config; any failure is logged and gives false.
     */
    private boolean setWifiApConfiguration(WifiConfiguration wifiConfig) {
        try {
            Method method = mWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            return (Boolean) method.invoke(mWifiManager, wifiConfig);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "", e);
            return false;
        }
    }

    /**
     * Uses the first scan result whose SSID matches either pattern. A result of the AndroidShare_
     * kind is returned bare without connecting, which leaves joining it to connectToOreoConfig
     * with its password. An open SHAREAall_app hotspot is joined straight away. Gives null when
     * there are no results or nothing matches.
     */
    public String connectToNetwork() {
        final List<ScanResult> scanResultList = mWifiManager.getScanResults();
        if (scanResultList != null && scanResultList.size() != 0) {
            String SSID = null;

            for (ScanResult scanResult : scanResultList) {
                if (isAppsHotSpotType(scanResult.SSID)) {
                    SSID = scanResult.SSID;
                    break;
                }
            }

            if (SSID == null) return null;

            if (isOreoHotSpot(SSID)) {
                return SSID;
            }

            return connectToShareAllConfig();
        } else {
            return null;
        }
    }

    /**
     * Proceeds only if some scan result's SSID contains the given name. It disables every saved
     * network and removes the saved AndroidShare_ entries for that name, so that addNetwork below
     * does not pile up duplicates.
     */
    public String connectToOreoConfig(String shareAllSSD, String password) {
        Log.d("WifiApManager", "Hello connectToOreoConfig ");

        final List<ScanResult> scanResultList = mWifiManager.getScanResults();
        if (scanResultList != null && scanResultList.size() != 0) {

            boolean isFound = false;

            for (ScanResult scanResult : scanResultList) {
                if (scanResult.SSID.contains(shareAllSSD)) {
                    isFound = true;
                    break;

                }
            }

            if (!isFound) return null;

            final List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
            if (configuredNetworks != null) {
                for (WifiConfiguration config : configuredNetworks) {
                    mWifiManager.disableNetwork(config.networkId);
                    String ssid = config.SSID;

                    if (isOreoHotSpot(ssid) && ssid.contains(shareAllSSD)) {
                        mWifiManager.removeNetwork(config.networkId);
                    }
                }
            }

            WifiConfiguration configuration = new WifiConfiguration();

            // WifiConfiguration expects ASCII SSIDs and passphrases wrapped in double quotes, so a
            // name like AndroidShare_ab12 is stored as "AndroidShare_ab12" with the quotes.
            configuration.SSID = "\"" + shareAllSSD + "\"";

            configuration.preSharedKey = "\"" + password + "\"";

            configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.status = WifiConfiguration.Status.ENABLED;
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);


            // addNetwork gives -1 on failure; enableNetwork then fails in connectToWifi, which
            // returns null.
            int networkId = mWifiManager.addNetwork(configuration);

            return connectToWifi(configuration.SSID, networkId);
        } else {
            return null;
        }
    }

    /**
     * Reuses the first saved config with the SHAREAall_app SSID and disables every saved network
     * along the way. If none exists, it adds an open config with priority 40, and the quoted SSID
     * becomes the returned name.
     */
    private String connectToShareAllConfig() {
        final List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        int networkId = -1;
        String ssid = null;
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                if (networkId == -1) {
                    ssid = config.SSID;

                    if (isShareAllHotSpot(ssid)) {
                        networkId = config.networkId;
                    }
                }
                mWifiManager.disableNetwork(config.networkId);
            }
        }

        if (networkId == -1) {

            WifiConfiguration config = new WifiConfiguration();

            config.SSID = "\"SHAREAall_app\"";
            config.priority = 40;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            ssid = config.SSID;
            networkId = mWifiManager.addNetwork(config);
        }
        return connectToWifi(ssid, networkId);
    }

    /**
     * Disables every saved network and disconnects, then enables the chosen id with disableOthers
     * set, saves, and reconnects. Only when all three calls report true is the id kept and
     * "ssid:CONNECTED" returned, for example "\"SHAREAall_app\":CONNECTED" with the quotes
     * included. Otherwise it gives null and clears connectedNetworkId.
     */
    private String connectToWifi(String ssid, int networkId) {

        mWifiManager.disconnect();
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                mWifiManager.disableNetwork(config.networkId);
            }

        }

        mWifiManager.disconnect();
        Log.d("WifiApManager", "Hello WifiApManager.connectToWifi " + ssid);
        boolean enableNetwork = mWifiManager.enableNetwork(networkId, true);
        boolean saveConfiguration = mWifiManager.saveConfiguration();
        boolean reconnect = mWifiManager.reconnect();

        Log.e("WifiApManager", "Hello Error in connectToWifi " + enableNetwork + " " + saveConfiguration + " " + reconnect);
        if (enableNetwork && saveConfiguration && reconnect) {
            connectedNetworkId = networkId;
            return ssid + ":CONNECTED";
        } else {
            connectedNetworkId = -1;
        }
        return null;
    }

    /**
     * Does nothing once the activity is destroyed, which also ends the chain of delayed retries
     * that call back into this method.
     */
    public synchronized void startScan() {
        if (mActivity == null || mActivity.isDestroyed()) return;

        Log.d("WifiApManager", "Hello startScan ");
        requestWiFiScan();
    }

    /**
     * Throttles scans to one per 500 ms. At time t with nextScanRequested at 0, a successful
     * startScan moves the limit to t+500 and returns true. A call at t+200 fails the time check,
     * marks a retry pending and posts startScan for 500 ms later. Further calls before that retry
     * post nothing. The same retry path covers startScan returning false or Wi-Fi not yet
     * reporting enabled right after setWifiEnabled(true).
     */
    public boolean requestWiFiScan() {

        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }

        if (nextScanRequested < System.currentTimeMillis() && mWifiManager.isWifiEnabled() && mWifiManager.startScan()) {
            nextScanRequested = System.currentTimeMillis() + SCAN_REQUEST_INTERVAL;
            scanRequestReceived = false;
            return true;
        } else if (!scanRequestReceived) {
            scanRequestReceived = true;
            if (mWifiScanReceiverHandler != null) {
                mWifiScanReceiverHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A scan that succeeded in the meantime reset the flag to false, so this
                        // retry then does nothing.
                        if (scanRequestReceived) {
                            scanRequestReceived = false;
                            startScan();
                        }
                    }
                }, SCAN_REQUEST_INTERVAL);
            }
        }
        return false;
    }

    /**
     * Hidden WifiManager method called by reflection; throws if it is absent or fails.
     */
    private int getWifiApState() throws Exception {
        Method method = mWifiManager.getClass().getMethod("getWifiApState");
        return (Integer) method.invoke(mWifiManager);
    }

    /**
     * True for every reported state except the failed code, including disabled; false when the
     * reflective call throws.
     */
    public boolean isWiFiApExits() {
        try {
            final int wifiState = getWifiApState();
            return wifiState != WIFI_AP_STATE_FAILED;
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "", e);
            return false;
        }
    }

    /**
     * Uses a 300 ms reachability timeout for each ARP entry.
     */
    public void getClientList(boolean onlyReachables, FinishScanListener finishListener) {
        getClientList(onlyReachables, 300, finishListener);
    }

    private void getClientList(final boolean onlyReachables, final int reachableTimeout, final FinishScanListener finishListener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BufferedReader br = null;
                if (result == null) {
                    result = new ArrayList<>();
                } else {
                    result.clear();
                }

                try {
                    br = new BufferedReader(Utils.isLoopback()
                            ? new StringReader(Utils.LOOPBACK_IP + " 0x1 0x2 00:00:00:00:00:00 * lo")
                            : new FileReader("/proc/net/arp"));
                    String line;

                    while ((line = br.readLine()) != null) {

                        String[] splitted = line.split(" +");
                        if ((splitted != null) && (splitted.length >= 4)) {
                            // Basic sanity check
                            String mac = splitted[3];

                            // The pattern takes any six two-character groups joined by colons,
                            // which drops the table's header line, whose fourth column is not a
                            // MAC.
                            if (mac.matches("..:..:..:..:..:..")) {
                                boolean isReachable = InetAddress.getByName(splitted[0]).isReachable(reachableTimeout);

                                if (!onlyReachables || isReachable) {
                                    result.add(new ClientScanResult(splitted[0], splitted[3], splitted[5], isReachable));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (br != null)
                            br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.size() > 0) {
                                finishListener.onFinishScan(result);

                            } else {
                                finishListener.onFailure();
                            }

                        }
                    });
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * True for either the fixed open-hotspot SSID or any SSID containing AndroidShare_; null gives
     * false.
     */
    public boolean isAppsHotSpotType(String SSID) {
        if (SSID == null) return false;
        if (isShareAllHotSpot(SSID)) return true;
        if (isOreoHotSpot(SSID)) return true;

        return false;
    }

    private boolean isShareAllHotSpot(String SSID) {
        if (SSID == null) return false;
        // Both forms are accepted because scan results carry bare SSIDs while saved configs carry
        // them in quotes.
        return SSID.equals("SHAREAall_app") || SSID.equals("\"SHAREAall_app\"");
    }

    public boolean isOreoHotSpot(String SSID) {
        // A substring test, so quoted and bare forms match alike.
        return SSID != null && SSID.contains("AndroidShare_");
    }

    /**
     * Calls the hidden stopTethering(int) on ConnectivityManager with 0 by reflection.
     * getDeclaredMethod looks only at the runtime class itself, and every reflective failure is
     * printed and otherwise ignored.
     */
    public void stopTethering() {
        ConnectivityManager connectivityManager = mActivity.getApplicationContext().getSystemService(ConnectivityManager.class);

        try {
            Method stopTetheringMethod = connectivityManager.getClass().getDeclaredMethod("stopTethering", int.class);
            if (stopTetheringMethod == null) {
                Log.e("WifiApManager", "stopTetheringMethod is null");
            } else {
                stopTetheringMethod.invoke(connectivityManager, 0);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public WifiInfo getConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public DhcpInfo getDhcpInfo() {
        return mWifiManager.getDhcpInfo();

    }

    /**
     * The state receiver is registered once and reused by later calls; an IllegalStateException
     * from starting the hotspot is printed and swallowed.
     */
    public void startLocalOnlyHotspot(OreoLocalOnlyHotspotCallback connectionCallback, Handler wifiApHandler) {

        if (mWifiAPReceiver == null) {
            mWifiAPReceiver = new WifiAPReceiver(connectionCallback);
            mActivity.registerReceiver(mWifiAPReceiver, new IntentFilter(WIFI_AP_STATE_CHANGED_ACTION));
        }
        try {
            mWifiManager.startLocalOnlyHotspot(connectionCallback, wifiApHandler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds two hooks with empty defaults, called by WifiAPReceiver when the hotspot state
     * broadcast reports failed or disabled.
     */
    public static class OreoLocalOnlyHotspotCallback extends WifiManager.LocalOnlyHotspotCallback {
        public void onHotSpotDisabled() {
        }

        public void onHotSpotFailed() {
        }
    }

    private static class WifiAPReceiver extends BroadcastReceiver {
        private final OreoLocalOnlyHotspotCallback hotspotCallback;

        private WifiAPReceiver(OreoLocalOnlyHotspotCallback callback) {
            super();
            this.hotspotCallback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra reads as 0, which matches neither case, so that broadcast is
                // ignored.
                int wifiState = intent.getIntExtra("wifi_state", 0);
                final int wifiPreviousState = intent.getIntExtra("previous_wifi_state", 0);

                Log.e("WifiAPReceiver", "Hello in onReceive " + wifiPreviousState + " " + wifiState);
                switch (wifiState) {
                    case WIFI_AP_STATE_FAILED:
                        hotspotCallback.onHotSpotFailed();
                        break;
                    case WIFI_AP_STATE_DISABLED:
                        hotspotCallback.onHotSpotDisabled();
                        break;
                }
            }
        }
    }
}
