package com.rennelia.sharefile;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.StrictMode;

import com.rennelia.sharefile.imagefinder.PlatformUtils;
import com.rennelia.sharefile.receiver.AppBroadcastReceiver;

/**
 * The application. It keeps the screen width that the grid adapters size their tiles from, and
 * from Android 8.0, where the package broadcasts no longer reach receivers named only in the
 * manifest, registers AppBroadcastReceiver for them while the app runs.
 */
public class ShareAllApplication extends Application {
    public static int width;

    @Override
    public void onCreate() {
        super.onCreate();
        // The app hands its files to other apps as file:// URIs, which a phone refuses by default.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        width = PlatformUtils.getScreenWidth(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            registerReceiver(new AppBroadcastReceiver(), filter);
        }
    }
}
