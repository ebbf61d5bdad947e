/*
 * Holds one process-wide list of MediaData built from AppInfo entries. Each entry is tagged as an
 * APK with its title, path, MIME type, size and date. setAppList rebuilds the list and keeps only
 * packages the PackageManager can still find, and getInstalledApps returns that same list object.
 */
package com.rennelia.sharefile.fmanager.appsbackup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.MediaData;

import java.util.ArrayList;
import java.util.List;

public class AppsList {

    private static final AppsList ourInstance = new AppsList();

    public static AppsList getInstance() {
        return ourInstance;
    }

    private AppsList() { }

    private List<MediaData> list = new ArrayList<>();

    public void setAppList(Context context, List<AppInfo> apps) {
        // Clearing first makes each call replace, rather than extend, the previous contents.
        list.clear();
        for (AppInfo app : apps) {
            MediaData m = new MediaData();
            // APK media type
            m.setMediaType(MediaConstants.MEDIA_APK);
            m.setMediaTitle(app.getAppName());
            m.setMediaPath(app.getPath());
            m.setMediaMimeType("application/vnd.android.package-archive");
            m.setMediaSize(app.getAppSize());
            m.setDateAdded(app.getAppInstalledDate());
            ApplicationInfo applicationInfo = null;
            try {
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed, so such apps, like those hitting any other exception, keep
                // applicationInfo null and are left out.
                applicationInfo = context.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception ex) {
            }
            if (applicationInfo != null) {
                m.setAppPackage(app.getPackageName());
                m.setApplicationInfo(applicationInfo);
                list.add(m);
            }
        }
    }

    /**
     * Returns the live list, so a later setAppList call changes what earlier callers hold.
     */
    public List<MediaData> getInstalledApps() {return list; }
}
