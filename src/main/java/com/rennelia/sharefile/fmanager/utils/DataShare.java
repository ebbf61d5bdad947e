package com.rennelia.sharefile.fmanager.utils;

import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.appsbackup.AppInfo;

/**
 * Hands the item to show over to DetailsActivity. Only the item set last is kept: setting one
 * kind clears the other.
 */
public class DataShare {

    private static final DataShare ourInstance = new DataShare();

    private AppInfo appInfo;
    private MediaData mediaData;

    public static DataShare getInstance() {
        return ourInstance;
    }

    private DataShare() { }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        this.mediaData = null;
    }

    public MediaData getMediaData() {
        return mediaData;
    }

    public void setMediaData(MediaData mediaData) {
        this.mediaData = mediaData;
        this.appInfo = null;
    }
}
