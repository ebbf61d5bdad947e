/*
 * Caches app metadata in a local SQLite table: package name, label, icon bitmap as a blob,
 * version, file path, size, install time, a permissions string, a system flag and an installed
 * flag stored as 1 or 0. One shared instance is obtained through getInstance. Rows are built from
 * PackageManager data by createAppInfo(PackageInfo, PackageManager) and written by insertApp, then
 * read back through createAppInfo(Cursor), which reads by column position, so every query must
 * list its columns in the same order. The installed flag separates installed apps from archived
 * copies, and most lookups, updates and deletes filter on it together with package name and
 * version.
 */
package com.rennelia.sharefile.fmanager.appsbackup;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCacheDBHelper extends SQLiteOpenHelper {

    /**
     * Single shared instance; it keeps the context passed on its first creation.
     */
    private static AppCacheDBHelper appCacheDBHelper;
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "app_info_cache.db";

    private static final String TABLE_NAME = "app_info_cache";
    private static final String TAG_PKG_NAME = "package_name";
    private static final String TAG_APP_NAME = "app_name";
    private static final String TAG_APP_ICON = "app_icon";
    private static final String TAG_APP_VERSION = "app_version";
    private static final String TAG_APP_PATH = "path";
    private static final String TAG_APP_SIZE = "size";
    private static final String TAG_APP_INSTALLED = "installed_date";
    private static final String TAG_APP_PERMISSIONS = "app_permission";
    private static final String TAG_IS_SYSTEM_APP = "system_app";
    private static final String TAG_IS_INSTALLED = "installed";

    private static final String TAG_TRUE = "1";
    private static final String TAG_FALSE = "0";
    private Context context;

    private AppCacheDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static AppCacheDBHelper getInstance(Context context) {
        if (appCacheDBHelper == null) {
            // Later calls return this instance and ignore the context they are given.
            appCacheDBHelper = new AppCacheDBHelper(context);
        }
        return appCacheDBHelper;
    }

    public void onCreate(SQLiteDatabase db) {
        // The package name is not unique, so one package may have several rows, such as different
        // versions or installed and archived copies.
        db.execSQL("CREATE TABLE app_info_cache (id INTEGER PRIMARY KEY AUTOINCREMENT,package_name TEXT,app_name TEXT,app_icon BLOB,app_version INTEGER,path TEXT,size BIGINT,installed_date BIGINT,app_permission TEXT,system_app INTEGER,installed INTEGER)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all cached rows and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS app_info_cache");
        onCreate(db);
    }


    private AppInfo createAppInfo(boolean isInstalled, Cursor cursor) {
        // The query asked for rows whose installed flag is isInstalled, and column 8 holds that
        // flag.
        return createAppInfo(cursor);
    }

    public List<AppInfo> fetchAppList(boolean isInstalled) {
        String[] allColumns = new String[]{TAG_PKG_NAME, TAG_APP_NAME, TAG_APP_ICON, TAG_APP_VERSION, TAG_APP_PATH, TAG_APP_SIZE, TAG_APP_INSTALLED, TAG_APP_PERMISSIONS, TAG_IS_INSTALLED};
        StringBuilder conditions = new StringBuilder(TAG_IS_INSTALLED + "=?");
        // Query arguments are strings; "0" or "1" matches the integer installed column.
        String[] conditionValues = new String[]{TAG_FALSE};

        if (isInstalled) {
            conditionValues[0] = TAG_TRUE;
        }
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, allColumns, conditions.toString(),
                conditionValues, null, null, null);
        List<AppInfo> list = new ArrayList<>();
        AppInfo appInfo;
        // No rows yields an empty list, never null.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    appInfo = createAppInfo(cursor);
                    list.add(appInfo);
                } while (cursor.moveToNext());
            }
        }
        return list;
    }

    public List<AppInfo> fetchApps(boolean isSystem, boolean isInstalled) {
        List<AppInfo> apps = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // column order must match what createAppInfo(Cursor) reads
            String[] columns = new String[]{TAG_PKG_NAME, TAG_APP_NAME, TAG_APP_ICON,
                    TAG_APP_VERSION, TAG_APP_PATH, TAG_APP_SIZE, TAG_APP_INSTALLED,
                    TAG_APP_PERMISSIONS, TAG_IS_INSTALLED, TAG_IS_SYSTEM_APP};

            // Rows must match both flags; for example isSystem false and isInstalled true selects
            // user apps currently installed.
            StringBuilder conditions = new StringBuilder(TAG_IS_SYSTEM_APP + "=?" + " AND " + TAG_IS_INSTALLED + "=?");
            Cursor cursor = db.query(TABLE_NAME, columns, conditions.toString(),
                    new String[]{isSystem ? TAG_TRUE : TAG_FALSE, isInstalled ? TAG_TRUE : TAG_FALSE}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    apps.add(createAppInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apps;
    }

    private AppInfo createAppInfo(Cursor cursor) {
        // Indexes 0 to 8 follow the column arrays built by the callers.
        AppInfo appInfo = new AppInfo(cursor.getString(0));
        appInfo.setAppName(cursor.getString(1));

        // The icon blob is decoded back into a bitmap; decodeByteArray returns null if the bytes
        // are not an image.
        appInfo.setAppIcon(BitmapFactory.decodeByteArray(cursor.getBlob(2),
                0, cursor.getBlob(2).length));
        appInfo.setAppVersion(cursor.getInt(3));
        appInfo.setPath(cursor.getString(4));
        appInfo.setAppSize(cursor.getLong(5));
        appInfo.setAppInstalledDate(cursor.getLong(6));

        // Permissions are stored as one string split on "#"; for example "A#B" gives ["A", "B"],
        // and an empty string gives one empty entry.
        String[] permissions = cursor.getString(7).split("#");

        appInfo.setAppPermissions(permissions);

        // Only the value 1 means installed; 0 or any other value means not installed.
        appInfo.setApkInstalled(cursor.getInt(8) == 1);

        return appInfo;
    }

    public AppInfo getAppInfobyPackage(String packageName) {
        SQLiteDatabase db = getReadableDatabase();
        String[] allColumns = new String[]{TAG_PKG_NAME, TAG_APP_NAME, TAG_APP_ICON, TAG_APP_VERSION,
                TAG_APP_PATH, TAG_APP_SIZE, TAG_APP_INSTALLED, TAG_APP_PERMISSIONS, TAG_IS_INSTALLED};
        StringBuilder selection = new StringBuilder(TAG_PKG_NAME + "=?");
        String[] selectionArgs = new String[]{packageName};

        Cursor cursor = db.query(TABLE_NAME, allColumns, selection.toString(), selectionArgs, null, null, null);

        AppInfo appInfo = null;
        // With several rows for the package, the last row the cursor returns is used; the query
        // has no ORDER BY. No match returns null.
        if(cursor.getCount() > 0)
            if (cursor.moveToPosition(cursor.getCount() - 1))
                appInfo = createAppInfo(cursor);
        cursor.close();
        return appInfo;
    }

    public AppInfo createAppInfo(PackageInfo packageInfo, PackageManager packageManager) {
        AppInfo appInfo = new AppInfo(packageInfo.packageName);
        appInfo.setAppInstalledDate(packageInfo.firstInstallTime);
        appInfo.setAppVersion(packageInfo.versionCode);
        appInfo.setAppPermissions(packageInfo.requestedPermissions);
        // The public source path becomes the stored path and is written back into both source
        // fields so the label and icon resources load from that file.
        appInfo.setPath(packageInfo.applicationInfo.publicSourceDir);
        appInfo.setAppName(packageManager.getApplicationLabel(packageInfo.applicationInfo).toString());
        packageInfo.applicationInfo.sourceDir = appInfo.getPath();
        packageInfo.applicationInfo.publicSourceDir = appInfo.getPath();
        // Size is the file length in bytes; File.length gives 0 if the path does not exist.
        appInfo.setAppSize(new File(packageInfo.applicationInfo.publicSourceDir).length());
        appInfo.setAppIcon(Utility.drawableToBitmap(
                packageManager.getApplicationIcon(packageInfo.applicationInfo)));
        // Installed state is checked live through the saved context rather than read from the
        // table.
        appInfo.setApkInstalled(Utility.isPackageInstalled(context, packageInfo.packageName));
        appInfo.setIsSystemApp(Utility.isSystemPackage(packageInfo));
        return appInfo;
    }

    public boolean updateLastAppPerm(String packageName, StringBuffer perms) {
        if (packageName == null) {
            return false;
        }
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TAG_APP_PERMISSIONS, perms.toString());
            // sts is the number of rows changed; the method still returns true when it is 0.
            int sts = db.update(TABLE_NAME, values, TAG_PKG_NAME + "=?", new String[]{packageName}); // key/value -> keys = column names/ values = column values

            System.out.println("<<<checking AppCacheDBHelper.updateLastAppPerm() " + sts + " " + perms.toString());
            return true;
        } catch (Exception e) {
            System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() e " + e);
            return false;
        }
    }

    public boolean updateAppInstallStatus(String packageName, boolean isInstalled) {
        if (packageName == null) {
            return false;
        }
        try {
            String inst = isInstalled ? TAG_TRUE : TAG_FALSE;
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Integer.valueOf turns "1" or "0" into the integer stored in the installed column.
            values.put(TAG_IS_INSTALLED, Integer.valueOf(inst));
            int sts = db.update(TABLE_NAME, values, TAG_PKG_NAME + "=?", new String[]{packageName}); // key/value -> keys = column names/ values = column values

            System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() " + sts);
            return true;
        } catch (Exception e) {
            System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() e " + e);
            return false;
        }
    }


    public void addPackageInfo(PackageInfo pkgInfo) {
        AppInfo appInfo = createAppInfo(pkgInfo, context.getPackageManager());
        // Always inserts a new row, so calling it twice for one package leaves two rows.
        insertApp(appInfo);
    }

    public boolean insertApp(AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TAG_PKG_NAME, appInfo.getPackageName());
            values.put(TAG_APP_NAME, appInfo.getAppName());
            values.put(TAG_APP_ICON, Utility.bitmapToByteArray(appInfo.getAppIconBitmap()));
            values.put(TAG_APP_VERSION, appInfo.getAppVersion());
            values.put(TAG_APP_PATH, appInfo.getPath());
            values.put(TAG_APP_SIZE, appInfo.getAppSize());
            values.put(TAG_APP_INSTALLED, appInfo.getAppInstalledDate());
            values.put(TAG_APP_PERMISSIONS, appInfo.getPermissions().toString());
            // Booleans are stored as the integers 1 and 0 so the flag queries can match them.
            values.put(TAG_IS_SYSTEM_APP, appInfo.isSystemApp() ? Integer.valueOf(TAG_TRUE) : Integer.valueOf(TAG_FALSE));
            values.put(TAG_IS_INSTALLED, appInfo.isApkInstalled() ? Integer.valueOf(TAG_TRUE) : Integer.valueOf(TAG_FALSE));
            db.insert(TABLE_NAME, null, values); // key/value -> keys = column names/ values = column values

            return true;
        } catch (Exception e) {
            System.out.println("<<<checking AppCacheDBHelper.insertApp() e " + e);
            return false;
        }
    }

    public boolean isApkInstalled(AppInfo appInfo) {
        boolean installed = true;
        SQLiteDatabase db = this.getReadableDatabase();
        // The version is placed directly in the SQL as a number while the package name is bound;
        // the result is true only if an installed row with exactly that version exists.
        String where = TAG_PKG_NAME + "=?" + " AND " + TAG_IS_INSTALLED + "=1" + " AND " + TAG_APP_VERSION + "=" + appInfo.getAppVersion();
        Cursor cursor = db.query(TABLE_NAME, null, where, new String[]{appInfo.getPackageName()},
                null, null, null);
        if (cursor.getCount() > 0) {
            installed = true;
        } else {
            installed = false;
        }
        cursor.close();
        return installed;
    }

    public boolean isAppArchived(AppInfo appInfo) {
        boolean archived = true;
        SQLiteDatabase db = this.getReadableDatabase();
        // Same check as isApkInstalled but for rows flagged not installed, meaning an archived
        // copy of that exact version.
        String where = TAG_PKG_NAME + "=?" + " AND " + TAG_IS_INSTALLED + "=0" + " AND " + TAG_APP_VERSION + "=" + appInfo.getAppVersion();
        Cursor cursor = db.query(TABLE_NAME, null, where, new String[]{appInfo.getPackageName()},
                null, null, null);
        if (cursor.getCount() > 0) {
            archived = true;
        } else {
            archived = false;
        }
        cursor.close();
        return archived;
    }

    public List<AppInfo> fetchAppListByPackageName(String packageName, boolean isInstalled) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] allColumns = new String[]{TAG_PKG_NAME, TAG_APP_NAME, TAG_APP_ICON, TAG_APP_VERSION,
                TAG_APP_PATH, TAG_APP_SIZE, TAG_APP_INSTALLED, TAG_APP_PERMISSIONS, TAG_IS_INSTALLED};
        StringBuilder selection = new StringBuilder(TAG_PKG_NAME + "=?" + " AND " + TAG_IS_INSTALLED + "=?");
        String[] selectionArgs = new String[]{packageName, TAG_FALSE};
        Cursor cursor = null;
        AppInfo appInfo;
        List<AppInfo> list = null;
        if (isInstalled) {
            selectionArgs[1] = TAG_TRUE;
        }
        cursor = db.query(TABLE_NAME, allColumns,
                selection.toString(), selectionArgs, null, null, TAG_APP_VERSION + " DESC");
        list = new ArrayList<>();
        cursor.moveToFirst();

        // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        while (!cursor.isAfterLast()) {
            appInfo = createAppInfo(isInstalled, cursor);

            if (appInfo != null)
                list.add(appInfo);

            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public void clearAllApps() {
        String sql = "DELETE FROM " + TABLE_NAME;
        // Deletes every row but keeps the table.
        getWritableDatabase().execSQL(sql);
    }

    public void clearAppsOnInstallStatus(String isInstal) {
        SQLiteDatabase db = getWritableDatabase();
        // isInstal is compared with the installed column, so "1" clears installed rows and "0"
        // clears archived ones.
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE installed=?";
        db.setLockingEnabled(true);
        db.execSQL(sql, new Object[]{isInstal});
        db.setLockingEnabled(false);
    }

    public void removeApp(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        // Only installed rows are removed; archived copies of the package stay.
        db.delete(TABLE_NAME, TAG_PKG_NAME + "=?" + " AND " + TAG_IS_INSTALLED + "=1", new String[]{packageName});
    }

    public void removeApp(AppInfo appInfo) {
        if (appInfo == null)
            return;
        // Deletes only rows matching package, version and installed state together.
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + TAG_PKG_NAME + "=?" + " AND " + TAG_APP_VERSION + "=?" + " AND " + TAG_IS_INSTALLED + "=?";
        getWritableDatabase().execSQL(sql, new Object[]{appInfo.getPackageName(),
                appInfo.getAppVersion(),
                appInfo.isApkInstalled()});
    }
}
