package com.rennelia.sharefile.softwareupdate.request;

import android.content.Context;

import engine.app.fcm.GCMPreferences;

import java.util.ArrayList;

/**
 * Body of the update check, serialized by AppClient with Gson and sent encrypted. It names the
 * device by the unique id AppClient makes sure of, and lists the packages whose store version is
 * wanted.
 */
public class CheckUpdateRequest {

    public String unique_id;
    public ArrayList<String> package_names;

    public CheckUpdateRequest(Context context, ArrayList<String> packages) {
        unique_id = new GCMPreferences(context).getUniqueId();
        package_names = packages;
    }
}
