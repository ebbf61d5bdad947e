/*
 * Describes one app for the backup screens. ArchivedAppsFragment builds it from a backup APK,
 * through the cache DB or the archive itself, and then sets its path, version code, file size and
 * archived flag. packageName is fixed at construction and drives equals and hashCode, so several
 * backup files of one package compare equal and have to be told apart by path. Permissions go in
 * as an array and come out of getPermissions as one '#'-joined string.
 */
package com.rennelia.sharefile.fmanager.appsbackup;

import android.graphics.Bitmap;

/**
 * Details of one app, either installed or kept as a backup APK at path. Two entries are equal when
 * their package names are equal.
 */
public class AppInfo {

    private final String packageName;
    private String appName;
    private Bitmap appIcon;
    /**
     * For backups this is the versionCode read from the archive file.
     */
    private int appVersion;
    private String path;
    /**
     * For backups this is the file length in bytes.
     */
    private long appSize;
    private long appInstalledDate;
    private String[] appPermissions;
    private boolean apkInstalled;
    private boolean systemApp;
    /**
     * True for entries read from backup files by getArchivedApp.
     */
    private boolean appArchived;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getAppIconBitmap() {
        return appIcon;
    }

    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public long getAppInstalledDate() {
        return appInstalledDate;
    }

    public void setAppInstalledDate(long appInstalledDate) {
        this.appInstalledDate = appInstalledDate;
    }

    public void setAppPermissions(String[] appPermissions) {
        this.appPermissions = appPermissions;
    }

    /**
     * The permissions joined by '#', the form the cache DB stores and splits again. Empty when the
     * app requests none.
     */
    public StringBuffer getPermissions() {
        // Example: {"a", "b", "c"} gives "a#b#c", a single permission gives just that name, and a
        // null array gives an empty buffer.
        StringBuffer permissions = new StringBuffer();
        if (appPermissions != null) {
            for (int i = 0; i < appPermissions.length; i++) {
                // The separator goes before every element but the first, so no trailing '#' is
                // left.
                if (i > 0) permissions.append('#');
                permissions.append(appPermissions[i]);
            }
        }
        return permissions;
    }

    public boolean isApkInstalled() {
        return apkInstalled;
    }

    public void setApkInstalled(boolean apkInstalled) {
        this.apkInstalled = apkInstalled;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setIsSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public boolean isAppArchived() {
        return appArchived;
    }

    public void setAppArchived(boolean appArchived) {
        this.appArchived = appArchived;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppInfo)) return false;
        AppInfo other = (AppInfo) o;
        // Two entries that both have a null package name also compare equal.
        return packageName != null ? packageName.equals(other.packageName) : other.packageName == null;
    }

    @Override
    public int hashCode() {
        // Matches equals, so a HashSet keeps one entry per package and drops any further backups
        // of the same package.
        return packageName != null ? packageName.hashCode() : 0;
    }
}
