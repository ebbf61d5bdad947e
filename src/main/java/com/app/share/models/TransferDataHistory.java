/*
 * Holds one device's transfer history: its name, last transfer date, profile picture path, and a
 * map from string keys to lists of transferred files. Equality and hashing use only the device
 * name, so two histories with the same name count as one entry in hash-based sets and maps.
 */
package com.app.share.models;

import java.util.List;
import java.util.Map;

public class TransferDataHistory extends BaseModel {
    private String deviceName;
    private String lastTransferDate;
    private String profilePicPath;
    private Map<String, List<TransferFileData>> listMap;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLastTransferDate() {
        return lastTransferDate;
    }

    public void setLastTransferDate(String lastTransferDate) {
        this.lastTransferDate = lastTransferDate;
    }

    public String getProfilePicPath() {
        return profilePicPath;
    }

    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = profilePicPath;
    }

    public Map<String, List<TransferFileData>> getListMap() {
        return listMap;
    }

    public void setListMap(Map<String, List<TransferFileData>> listMap) {
        this.listMap = listMap;
    }

    @Override
    public int hashCode() {
        // Requires a non-null device name. It matches equals, so equal histories share a hash.
        return this.getDeviceName().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Precondition: obj must be a TransferDataHistory and both device names must be non-null,
        // otherwise the cast or the call throws.
        TransferDataHistory history = (TransferDataHistory) obj;
        return this.getDeviceName().equals(history.getDeviceName());
    }
}
