package com.rennelia.sharefile.softwareupdate;

import android.graphics.drawable.Drawable;

/**
 * One row of the pending-update list: what AppListViewAdapter shows for an installed app.
 */
public class AppDetail {

    private String appName;
    private String appSize;
    private long apklength;
    private String installDate;
    private String pkgName;
    private Drawable image;
    private String version;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Size of the installed APK, already formatted for display.
     */
    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    /**
     * Size of the installed APK in bytes.
     */
    public long getApklength() {
        return apklength;
    }

    public void setApklength(long apklength) {
        this.apklength = apklength;
    }

    public String getInstallDate() {
        return installDate;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    /**
     * Installed version name.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
