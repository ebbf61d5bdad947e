package com.rennelia.sharefile.fmanager.appsbackup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the app cache DB in line with the installed packages, in the background. A package that
 * is new, or installed in another version than its cached row, gets a fresh installed row. A
 * package that is gone keeps its rows, marked as not installed, so its backups can still be named.
 */
public class LoadApps extends AsyncTask<Void, Void, Void> {

    private Context context;

    public LoadApps(Context context) {
        // A receiver's context must not be kept after onReceive, and the cache DB keeps the first
        // context it is given, so only the application context is held.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        PackageManager packageManager = context.getPackageManager();
        AppCacheDBHelper dbHelper = AppCacheDBHelper.getInstance(context);

        // The requested permissions are stored with each app, so they are asked for here.
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        // The rows cached as installed before this run.
        List<AppInfo> cachedApps = dbHelper.fetchAppList(true);

        List<String> installedPackages = new ArrayList<>();
        for (PackageInfo packageInfo : packages) {
            installedPackages.add(packageInfo.packageName);

            AppInfo current = new AppInfo(packageInfo.packageName);
            current.setAppVersion(packageInfo.versionCode);
            // Same package and version already cached as installed: nothing to do.
            if (dbHelper.isApkInstalled(current)) {
                continue;
            }
            // New or updated: the installed rows of an older version go.
            dbHelper.removeApp(packageInfo.packageName);
            // A version that was uninstalled and is back again loses its not-installed row, so the
            // package is not cached twice in the same version.
            if (dbHelper.isAppArchived(current)) {
                // current is not marked installed, so only the row with installed = 0 goes.
                dbHelper.removeApp(current);
            }
            dbHelper.addPackageInfo(packageInfo);
        }

        for (AppInfo cached : cachedApps) {
            if (!installedPackages.contains(cached.getPackageName())) {
                dbHelper.updateAppInstallStatus(cached.getPackageName(), false);
            }
        }
        return null;
    }
}
