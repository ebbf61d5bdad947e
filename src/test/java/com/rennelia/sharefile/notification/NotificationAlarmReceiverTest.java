/*
 * Drives NotificationAlarmReceiver from end to end. It covers an update check against a store page
 * server and an update server, cleaner alerts for apps, junk and duplicate photos, and quiet hours
 * set from Settings. setUp writes a catalogue file that both HTTP servers read and passes their
 * addresses to the app through system properties. tearDown stops the servers and restores the
 * default time zone, which checkRunsAt changes. Tests broadcast to the receiver, wait for a
 * notification id to be posted, then read its inflated views or follow its tap intent.
 */
package com.rennelia.sharefile.notification;

import static com.rennelia.sharefile.Steps.install;
import static com.rennelia.sharefile.Steps.resetSingletons;
import static com.rennelia.sharefile.Steps.waitUntil;
import static com.rennelia.sharefile.Steps.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.activity.MainActivity;
import com.rennelia.sharefile.activity.MapperActivity;
import com.rennelia.sharefile.activity.SettingsActivity;
import com.rennelia.sharefile.activity.SplashActivityV3;
import com.rennelia.sharefile.batchuninstaller.BatchUninstaller;
import com.rennelia.sharefile.cleanexpert.ui.JunkCleanActivity;
import com.rennelia.sharefile.engine.TransLaunchFullAdsActivity;
import com.rennelia.sharefile.fmanager.appsbackup.AppCacheDBHelper;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.imagefinder.DuplicateImageActivity;
import com.rennelia.sharefile.softwareupdate.SoftwareUpdateActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import engine.app.fcm.GCMPreferences;
import engine.app.server.v2.Slave;
import standin.StorePageServer;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmReceiverTest {
    /**
     * One day in milliseconds, used to age stored times and for clock arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Application app;
    private NotificationPreference preference;
    private NotificationManager notificationManager;
    private HttpServer storeServer, updateServer;
    /**
     * The zone in effect at start, restored in tearDown because checkRunsAt replaces the default.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        preference = new NotificationPreference(app);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Resets singletons so that preferences and the app cache database from an earlier test
        // are not reused.
        resetSingletons(AppPreference.class, AppCacheDBHelper.class);
        File catalogue = File.createTempFile("catalogue", ".txt");
        // Each catalogue line names a package and its store version; the maps line is marked
        // "varies".
        Files.write(catalogue.toPath(), Arrays.asList("com.example.notes 2.4.0", "com.example.weather 7.1",
                "com.example.maps 11.2.0 varies"), StandardCharsets.UTF_8);
        storeServer = StorePageServer.start(catalogue, 0);
        updateServer = UpdateServer.start(catalogue, 0);
        // The addresses of the running servers reach the app through these system properties.
        System.setProperty("sharefile.store_page", StorePageServer.baseUrl(storeServer));
        System.setProperty("sharefile.update_server", UpdateServer.url(updateServer));
    }

    @After
    public void tearDown() {
        storeServer.stop(0);
        updateServer.stop(0);
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void updateCheckStoresNewerAppsAndNotificationOpensTheList() throws Exception {
        runUpdateCheck();

        // Notes at 2.3.0 is behind the store's 2.4.0, and maps, marked "varies", is judged newer
        // by the update server. Weather at 7.1 matches the store, so it is not stored.
        assertEquals(Arrays.asList("com.example.notes", "com.example.maps"), preference.getUpdateApps());
        Notification notification = posted(1201);
        // The title is the first app's name plus the count of the others: two apps give "Notes+1",
        // followed by the message.
        assertEquals("Notes+1 " + app.getString(R.string.notification_msg), text(notification, R.id.contentTitle));
        // The tap opens SoftwareUpdateActivity directly, with "Update Found" in the _data extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SoftwareUpdateActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Update Found", tap.getStringExtra("_data"));
    }

    @Test
    public void withTheServerFlagOffTheUpdateNotificationOpensTheListThroughTheApp() throws Exception {
        // The flag is restored in finally, so a failed check cannot leave it at "0" for later
        // tests.
        Slave.ETC_4 = "0";
        try {
            runUpdateCheck();
        } finally {
            Slave.ETC_4 = "1";
        }
        new GCMPreferences(app).setFirstTime(false);
        AppPreference.getInstance(app).addProfileSetupStatus(true);
        // With the flag at "0", the tap passes through the launch screens before reaching the
        // update list.
        assertEquals(SoftwareUpdateActivity.class.getName(), screenOpenedBy(1201));
    }

    @Test
    public void laterUpdateChecksStartNoMoreNetworkThreads() throws Exception {
        runUpdateCheck();
        // Counts Volley NetworkDispatcher threads after the first check; the two later checks must
        // not add any.
        long threads = networkThreads();
        for (int i = 0; i < 2; i++) {
            // Clearing the stored list lets the wait notice when each new check has finished.
            preference.setUpdateApps(new ArrayList<>());
            app.sendBroadcast(new Intent(app, NotificationAlarmReceiver.class));
            waitUntil(() -> !preference.getUpdateApps().isEmpty());
        }
        assertEquals(threads, networkThreads());
    }

    @Test
    public void dismissButtonCancelsTheUpdateNotification() throws Exception {
        runUpdateCheck();
        // Inflates the custom view and clicks its button; idling the main looper lets the click
        // take effect before the check.
        posted(1201).contentView.apply(app, new FrameLayout(app)).findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(posted(1201));
    }

    @Test
    public void cleanerAlertsCarryTheirCountsAndLeadToTheirScreens() throws Exception {
        preference.setKeyChecked(false);
        // Thirty days back makes each cleaner alert old enough to go out again.
        long old = System.currentTimeMillis() - 30 * DAY;
        preference.setLastBatchTime(old);
        preference.setLastJunkTime(old);
        preference.setLastImageDupTime(old);
        // Two user apps and one system app; the system flag keeps Dialer out of the apps count.
        install("com.example.notes", "Notes", "1.0", 0, 0);
        install("com.example.maps", "Maps", "1.0", 0, 0);
        install("com.example.dialer", "Dialer", "1.0", 0, ApplicationInfo.FLAG_SYSTEM);
        // Writes a 5-byte file in the app's cache dir and an 11-byte temp file in Download; only
        // the 11 bytes show in the junk alert.
        write(new File(app.getCacheDir(), "pages.tmp"), 5);
        write(new File(Environment.getExternalStorageDirectory(), "Download/setup.tmp"), 11);
        File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        write(new File(camera, "a.jpg"), "same photo");
        write(new File(camera, "b.jpg"), "same photo");

        app.sendBroadcast(new Intent(app, NotificationAlarmReceiver.class));
        // Ids match the alerts read below: 114 for apps, 108 for junk and 112 for duplicate
        // photos.
        waitUntil(() -> posted(108) != null
                && posted(112) != null);

        // No count stored yet: the alert counts the user's apps as the batch uninstaller does, without this app.
        assertEquals("2 ", text(posted(114), R.id.title));
        assertEquals("11 B", text(posted(108), R.id.title));
        // One of the two equal photos counts as a duplicate.
        assertEquals("1 ", text(posted(112), R.id.title));

        new GCMPreferences(app).setFirstTime(false);
        AppPreference.getInstance(app).addProfileSetupStatus(true);
        assertEquals(BatchUninstaller.class.getName(), screenOpenedBy(114));
        assertEquals(JunkCleanActivity.class.getName(), screenOpenedBy(108));
        assertEquals(DuplicateImageActivity.class.getName(), screenOpenedBy(112));
        // Opening the junk screen directly must end with the same size that the alert showed.
        Activity junk = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        waitUntil(() -> text(posted(108), R.id.title).equals(
                ((TextView) junk.findViewById(R.id.txt_junk_size)).getText().toString()));
    }

    @Test
    public void quietHoursAreSetFromSettingsAndSilenceTheCheck() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_notification_setting).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(DNDActivity.class.getName(), started.getComponent().getClassName());
        DNDActivity dnd = Robolectric.buildActivity(DNDActivity.class, started).setup().get();

        // Turns quiet hours on and sets the start to 21:30 through the picker; the end keeps its
        // default of 06:00.
        dnd.findViewById(R.id.dnd_switch).performClick();
        dnd.findViewById(R.id.start_time_layout).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(preference.getDNDService());
        assertEquals("21:30", preference.getStartTime());
        assertEquals("21:30", ((TextView) dnd.findViewById(R.id.txt_start_time)).getText().toString());
        assertEquals("06:00", preference.getEndTime());
        // 23:00 lies between 21:30 and 06:00 across midnight, so no alert goes out.
        assertFalse(checkRunsAt(23, 0));
    }

    @Test
    public void quietHoursRuleInsideOutsideAndAcrossMidnight() {
        preference.setDNDService(true);
        // The default window spans midnight: a late evening hour and an early morning hour are
        // both silenced, but noon is not.
        assertFalse(checkRunsAt(23, 0));
        assertFalse(checkRunsAt(3, 0));
        assertTrue(checkRunsAt(12, 0));

        // A daytime window of 09:00-17:00 silences noon but not 18:00 or 08:00, so the rule also
        // holds when the window does not cross midnight.
        preference.setStartTime("09:00");
        preference.setEndTime("17:00");
        assertFalse(checkRunsAt(12, 0));
        assertTrue(checkRunsAt(18, 0));
        assertTrue(checkRunsAt(8, 0));

        // With quiet hours off, the check runs at any hour.
        preference.setDNDService(false);
        assertTrue(checkRunsAt(12, 0));
    }

    /** Runs a check with the phone's clock at hour:minute; tells whether the due alert went out. */
    private boolean checkRunsAt(int hour, int minute) {
        // now % DAY is the UTC time of day. The zone offset is chosen so that local time reads
        // hour:minute.
        long now = System.currentTimeMillis();
        long offset = (hour * 60 + minute) * 60_000L - now % DAY;
        // Folds the offset into half a day either way. Example: at 10:00 UTC with a target of
        // 23:00, the raw offset is +13 h; (46.8M + 86.4M + 43.2M) % 86.4M - 43.2M = -39.6M ms, or
        // -11 h, and 10:00 - 11 h gives 23:00.
        offset = ((offset % DAY) + DAY + DAY / 2) % DAY - DAY / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        // Clears the checked flag and ages the batch time so the apps alert is due on every call.
        // Cancelling earlier notifications means posted(114) reflects only this run.
        preference.setKeyChecked(false);
        preference.setLastBatchTime(now - 30 * DAY);
        notificationManager.cancelAll();

        // onReceive is called directly rather than by broadcast, so the result is read right after
        // it returns.
        new NotificationAlarmReceiver().onReceive(app, new Intent(app, NotificationAlarmReceiver.class));
        return posted(114) != null;
    }

    /** Notes is behind the store, weather is current, maps "varies": the update server tells. */
    private void runUpdateCheck() throws Exception {
        install("com.example.notes", "Notes", "2.3.0", 0, 0);
        install("com.example.weather", "Weather", "7.1", 0, 0);
        install("com.example.maps", "Maps", "11.1.0", 0, 0);
        // Setting the last notification time to 1 ms after the epoch places it far in the past
        // before the broadcast.
        preference.setLastNotificationTime(1);

        app.sendBroadcast(new Intent(app, NotificationAlarmReceiver.class));
        waitUntil(() -> posted(1201) != null);
    }

    /** Follows a notification tap through the screens it passes to the tool screen it opens. */
    private String screenOpenedBy(int id) {
        // Each step checks the expected screen, builds it from the intent and idles the main
        // looper so its start-up runs. It then takes the next started activity as the following
        // intent, so a missing intent at any step fails the test.
        Intent intent = shadowOf(posted(id).contentIntent).getSavedIntent();
        for (Class<?> step : new Class<?>[]{MapperActivity.class, SplashActivityV3.class,
                TransLaunchFullAdsActivity.class, MainActivity.class}) {
            assertEquals(step.getName(), intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(step.asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper();
            intent = shadowOf(activity).getNextStartedActivity();
            assertNotNull(intent);
        }
        return intent.getComponent().getClassName();
    }

    private static long networkThreads() {
        // Counts live threads that are Volley NetworkDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private Notification posted(int id) {
        // Returns null when nothing with that id is posted, which the waits and the dismiss check
        // rely on.
        return shadowOf(notificationManager).getNotification(id);
    }

    private String text(Notification notification, int id) {
        // Inflates the notification's custom content view into a throwaway parent so its text
        // views can be read.
        View views = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) views.findViewById(id)).getText().toString();
    }
}
