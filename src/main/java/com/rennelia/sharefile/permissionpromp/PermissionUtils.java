/*
 * Permission helpers: one opens PermissionActivity with a title extra, the other reports whether
 * the app may read usage statistics.
 */
package com.rennelia.sharefile.permissionpromp;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    public  static final String TAG_PERMISSION_TITLE= "_permission_title";

    public static void showPermission(Context context,String title){
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as a receiver or service start
        // the screen; the title travels under TAG_PERMISSION_TITLE.
        context.startActivity(new Intent(context,PermissionActivity.class).putExtra(TAG_PERMISSION_TITLE,title).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public  static boolean hasUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), context.getPackageName());
            boolean granted = mode == AppOpsManager.MODE_ALLOWED;
            // MODE_DEFAULT means the app op gives no decision, so the result falls back to the
            // ordinary permission check; any other mode, for example MODE_IGNORED, gives false.
            if (mode == AppOpsManager.MODE_DEFAULT) {
                granted = (context.checkCallingOrSelfPermission(
                        "android.permission.PACKAGE_USAGE_STATS") == PackageManager.PERMISSION_GRANTED);
            }
            return granted;
        } else {
            return false;
        }
    }
}
