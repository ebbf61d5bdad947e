package com.rennelia.sharefile.fmanager.appsbackup;

/**
 * Process-wide holder of a newly installed app that is waiting to be backed up, read by the
 * installed apps screen when BackupActivity is opened for a new backup.
 */
public class NewAppBackup {

    private static final NewAppBackup ourInstance = new NewAppBackup();

    private AppInfo appInfo;

    public static NewAppBackup getInstance() {
        return ourInstance;
    }

    private NewAppBackup() { }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
