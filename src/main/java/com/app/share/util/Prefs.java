package com.app.share.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.share.models.TransferDataHistory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plain settings of the sharing side (app lock, dialogs) and the transfer history. Each device's
 * history is kept as JSON under the device name, in a file of its own, so that all of them can be
 * listed.
 */
public class Prefs {
    private static final String PREFS_NAME = "share_prefs";
    private static final String HISTORY_PREFS_NAME = "device_history";
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences history(Context context) {
        return context.getSharedPreferences(HISTORY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static <T> T getSavedObject(Context context, String key, Class<T> type) {
        String json = history(context).getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    public static void saveObject(Context context, Object object, String key) {
        history(context).edit().putString(key, GSON.toJson(object)).commit();
    }

    public static void removeObject(Context context, String key) {
        history(context).edit().remove(key).commit();
    }

    /**
     * Every stored device history, in no particular order; an empty list when there is none.
     */
    public static List<TransferDataHistory> getDeviceTransferInfoList(Context context) {
        List<TransferDataHistory> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : history(context).getAll().entrySet()) {
            list.add(GSON.fromJson((String) entry.getValue(), TransferDataHistory.class));
        }
        return list;
    }
}
