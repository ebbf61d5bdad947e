/*
 * Keeps a context so callers can ask whether a network connection is up; the check itself is left
 * to FileUtils.isNetworkConnected.
 */
package com.rennelia.sharefile.notification;

import android.content.Context;

import com.rennelia.sharefile.fmanager.utils.FileUtils;

public class ServicesUtils {
    private final Context context;

    public ServicesUtils(Context context) {
        this.context = context;
    }

    /**
     * True when a network connection is up.
     */
    public boolean checkConnection() {
        return FileUtils.isNetworkConnected(context);
    }
}
