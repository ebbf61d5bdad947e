package com.rennelia.sharefile;

import android.app.Application;

import com.rennelia.sharefile.imagefinder.PlatformUtils;

/**
 * The application. It keeps the screen width that the grid adapters size their tiles from.
 */
public class ShareAllApplication extends Application {
    public static int width;

    @Override
    public void onCreate() {
        super.onCreate();
        width = PlatformUtils.getScreenWidth(this);
    }
}
