/*
 * Keeps the update list stored in NotificationPreference in step with package broadcasts: when a
 * package is replaced or removed, its name is dropped from the list and the list is written back.
 */
package com.rennelia.sharefile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rennelia.sharefile.notification.NotificationPreference;

import java.util.ArrayList;

public class AppBroadcastReceiver extends BroadcastReceiver {

    private NotificationPreference preference;
    private ArrayList<String> updateList;
    String packageName;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        String dataString = intent.getDataString();
        // The data string has the form "package:com.example.app", so splitting on ":" leaves the
        // package name at index 1.
        String[] dataStrings = dataString.split(":");

        System.out.println("here is my intent data ding  " + intent.getExtras());
        preference = new NotificationPreference(context);
        // The list is read fresh from preferences on every broadcast, so the fields hold nothing
        // between calls.
        updateList = preference.getUpdateApps();
        packageName = dataStrings[1];
        Bundle bundle = intent.getExtras();

        // EXTRA_REPLACING true marks the broadcasts sent during an update, which drop the package
        // whatever their action; a non-replacing broadcast drops it only for
        // ACTION_PACKAGE_REMOVED, so a plain install leaves the list unchanged.
        if (bundle.containsKey(Intent.EXTRA_REPLACING) && bundle.getBoolean(Intent.EXTRA_REPLACING)) {
            System.out.println("BootReceiver.onReceive " + packageName);
            System.out.println("11298 checking size " + updateList.size());
            // The loop only checks that the name is present; remove(Object) then deletes its first
            // occurrence, so a name stored twice keeps one copy.
            for (int i = 0; i < updateList.size(); i++) {
                if (updateList.get(i).equals(packageName)) {
                    updateList.remove(packageName);
                    System.out.println("DownLoadAppDetails.onActivityResult 0");
                    break;
                }
                System.out.println("DownLoadAppDetails.onActivityResult 1");
            }

            System.out.println("11298 checking size again " + updateList.size());
            // Written back even when no entry matched, in which case the stored list is unchanged.
            preference.setUpdateApps(updateList);
        } else {
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                System.out.println("11298 checking size " + updateList.size());
                for (int i = 0; i < updateList.size(); i++) {
                    if (updateList.get(i).equals(packageName)) {
                        updateList.remove(packageName);
                        System.out.println("DownLoadAppDetails.onActivityResult 0");
                        break;
                    }
                    System.out.println("DownLoadAppDetails.onActivityResult 1");
                }
                System.out.println("11298 checking size again " + updateList.size());
                preference.setUpdateApps(updateList);
            }
        }
    }
}
