/*
 * Reads the current display width in pixels from the context's resources.
 */
package com.rennelia.sharefile.imagefinder;

import android.content.Context;

public class PlatformUtils {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
