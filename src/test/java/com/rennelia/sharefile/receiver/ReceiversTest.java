/*
 * Tests two receiver paths under Robolectric. The first opens the main activity and checks that it
 * schedules a repeating RTC alarm every six hours aimed at NotificationAlarmReceiver; it then
 * cancels that alarm and checks that a boot broadcast arms the same alarm again. The second seeds
 * the stored list of apps with pending updates and sends package broadcasts shaped like the
 * system's. It expects replaced and removed packages to drop from the list while the added one
 * stays.
 */
package com.rennelia.sharefile.receiver;

import static com.rennelia.sharefile.Steps.resetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.activity.MainActivity;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.notification.NotificationAlarmReceiver;
import com.rennelia.sharefile.notification.NotificationPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms; the long factor makes the constant a long, to match the
     * alarm's interval and trigger fields.
     */
    private static final long SIX_HOURS = 6 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dashboardSchedulesTheCheckAndBootRearmsIt() throws Exception {
        TestHost.setUp();
        resetSingletons(AppPreference.class);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);

        // setup() takes the activity through create, start and resume, and the alarm must already
        // be scheduled by then.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSixHourlyCheck(alarms.peekNextScheduledAlarm());

        // Cancelling through the alarm's own PendingIntent empties the shadow's queue, as the null
        // check confirms, so any alarm seen after the boot broadcast must have been set anew.
        alarmManager.cancel(alarms.peekNextScheduledAlarm().operation);
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper; idling it runs the boot receiver before the
        // alarm is checked.
        ShadowLooper.idleMainLooper();
        assertSixHourlyCheck(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void updatedOrRemovedAppsLeaveThePendingList() {
        NotificationPreference preference = new NotificationPreference(app);
        preference.setUpdateApps(new ArrayList<>(Arrays.asList("com.example.a", "com.example.b",
                "com.example.c", "com.example.d")));

        // One package is replaced (with EXTRA_REPLACING), one removed and one added; only the
        // first two should leave the list, so c and d remain, in their stored order.
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.a", true);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.b", false);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.c", false);

        assertEquals(Arrays.asList("com.example.c", "com.example.d"), preference.getUpdateApps());
    }

    private void assertSixHourlyCheck(ShadowAlarmManager.ScheduledAlarm alarm) {
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(SIX_HOURS, alarm.interval);
        // The trigger must fall about six hours from now; the two longs are compared as doubles
        // with a 60,000 ms tolerance, which absorbs the time between scheduling and this check.
        assertEquals(System.currentTimeMillis() + SIX_HOURS, alarm.triggerAtTime, 60_000);
        // The PendingIntent must name NotificationAlarmReceiver as an explicit component; an
        // intent without a component would make getClassName fail here.
        assertEquals(NotificationAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** A package broadcast as the system sends it: the package in the data, the uid among the extras. */
    private void packageBroadcast(String action, String packageName, boolean replacing) {
        // The package name goes in a package: URI as the intent data, with a fixed uid among the
        // extras.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_UID, 10100);
        if (replacing) {
            intent.putExtra(Intent.EXTRA_REPLACING, true);
        }
        app.sendBroadcast(intent);
        // Idling after each send runs its receiver before the next broadcast, so the three are
        // handled in order.
        ShadowLooper.idleMainLooper();
    }
}
