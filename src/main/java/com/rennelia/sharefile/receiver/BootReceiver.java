/*
 * After the device boots, restarts the repeating alarm that triggers NotificationAlarmReceiver,
 * but only when at least one notification option in NotificationPreference is turned on.
 */
package com.rennelia.sharefile.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennelia.sharefile.notification.NotificationAlarmReceiver;
import com.rennelia.sharefile.notification.NotificationPreference;

public class BootReceiver extends BroadcastReceiver {

    NotificationPreference preference;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        preference = new NotificationPreference(context);

        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            // Any one of the four switches is enough; with all four off no alarm is set.
            if (preference.getHighJunkSwitch() || preference.getHighCacheSwitch() || preference.getImageDupSwitch() || preference.isKeyChecked()) {
                setAlarm(context);
            }
        }

    }
    private void setAlarm(Context context) {
        Intent myIntent = new Intent(context, NotificationAlarmReceiver.class);
        // Calling setRepeating again with an equal PendingIntent, same target, request code 0 and
        // no extras, replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC follows wall-clock time and does not wake the device, so an alarm that falls due
            // during sleep fires at the next wake; INTERVAL_HOUR * 6 is 21,600,000 ms, so the
            // first run is six hours after boot and then every six hours.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR * 6, AlarmManager.INTERVAL_HOUR * 6, pendingIntent);

        }
    }
}
