/*
 * Drives SettingsActivity as the dashboard's settings entry opens it, and checks that each setting
 * lands where the code that reads it looks. setUp clears the first-run flag and marks profile
 * setup done before any screen is built. openSettings builds MainActivity, clicks the entry and
 * builds Settings from the intent it started. pickerRow builds the folder picker from the intent
 * Settings started and finds a row by its name. tearDown restores the default Locale and the
 * static SendActivity.showHidden flag, both shared across tests in one process.
 */
package com.rennelia.sharefile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rennelia.sharefile.Steps.idle;
import static com.rennelia.sharefile.Steps.next;
import static com.rennelia.sharefile.Steps.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.Steps;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.notification.DNDActivity;
import com.rennelia.sharefile.notification.NotificationPreference;
import com.rennelia.sharefile.notification.NotificationSettingActivity;
import com.rennelia.sharefile.softwareupdate.SoftwareUpdateSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

import app.pnd.mediatracker.MediaPreferences;
import engine.app.fcm.GCMPreferences;

/** Issue 13: Settings, opened from the dashboard's drawer entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * Taken at construction, before a test runs. It is put back in tearDown so a changed default
     * locale does not carry into later tests.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        new GCMPreferences(app).setFirstTime(false);
        AppPreference.getInstance(app).addProfileSetupStatus(true);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        SendActivity.showHidden = true;
    }

    private SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared so that next() returns the intent the settings entry starts, not one
        // MainActivity started while opening.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.layoutSettings).performClick();
        Intent intent = next();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** The row of the folder picker that lists the named folder, or null. */
    private static View pickerRow(Intent pick, String name) {
        // A fresh picker on each call, so it lists folders under the hidden-files setting in force
        // at that moment.
        ChangeStorage picker = Robolectric.buildActivity(ChangeStorage.class, pick).setup().get();
        // Idling lets the picker finish filling its list before the rows are read.
        idle();
        ViewGroup list = picker.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.txt_filename)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // Null when no row carries the name, as with a hidden folder while hidden files are off.
        return null;
    }

    private static File folder(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        return dir;
    }

    @Test
    public void storageFolderPickedInTheBrowserTakesTheBackupsAlong() throws Exception {
        // The current storage folder from the preference, seeded with an app.apk so there is
        // something to move.
        File old = new File(AppPreference.getInstance(app).getAppStorage());
        old.mkdirs();
        assertTrue(new File(old, "app.apk").createNewFile());
        File target = folder("Backups2");
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.rl_location).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The picker starts at the root of the external storage.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), pick.getStringExtra("directory"));
        View row = pickerRow(pick, "Backups2");
        row.performClick();
        // The row's context is the picker activity itself, whose result is then read back.
        Activity picker = (Activity) row.getContext();
        picker.findViewById(R.id.btn_setpath).performClick();
        // Hands the picker's result code and path to Settings, as if returning from it.
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The latest dialog is the move-progress dialog; the move is done once it closes.
        final Dialog moving = ShadowDialog.getLatestDialog();
        Steps.waitUntil(() -> !moving.isShowing());
        assertFalse(moving.isShowing());
        // The new path shows on screen, in the preference and in BackupActivity's static APK_PATH.
        // The apk was moved, not copied.
        assertEquals(target.getPath(), text(settings, R.id.txt_storage_path));
        assertEquals(target.getPath(), AppPreference.getInstance(app).getAppStorage());
        assertEquals(target.getPath(), BackupActivity.APK_PATH);
        assertTrue(new File(target, "app.apk").exists());
        assertFalse(new File(old, "app.apk").exists());

        // Picking the folder now in use keeps its backups.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", target.getPath()));
        // Same path as now in use: once the dialog closes, the apk must still be in place.
        final Dialog again = ShadowDialog.getLatestDialog();
        Steps.waitUntil(() -> !again.isShowing());
        assertTrue(new File(target, "app.apk").exists());
    }

    @Test
    public void newFolderWithoutOldBackupsLeavesNoDialogUp() {
        File target = folder("Elsewhere");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rl_location).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The result is fed directly, with no picker. The folder has no old backups to carry.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", target.getPath()));
        // No dialog stays up after a change that moves nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(target.getPath(), AppPreference.getInstance(app).getAppStorage());
    }

    @Test
    public void languageChoiceRestartsTheAppInIt() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rl_language).performClick();
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks list position 2; the view argument is unused, so null is passed.
        languages.getListView().performItemClick(null, 2, 2);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The stored language is the picked position, 2.
        assertEquals(2, AppPreference.getInstance(app).getAppLanguage());
        Intent restart = next();
        assertEquals(SplashActivityV3.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK means the restart replaces the whole task rather than stacking on it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A freshly built dashboard labels its settings entry (second child) in the chosen
        // language.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup entry = main.findViewById(R.id.layoutSettings);
        assertEquals("Ajustes", ((TextView) entry.getChildAt(1)).getText().toString());
    }

    @Test
    public void togglesAreStoredWhereTheirReadersLook() {
        // A dot-named folder, listed only while hidden files are shown.
        folder(".secret");
        SettingsActivity settings = openSettings();
        int[] rows = {R.id.rl_show_hidden, R.id.rl_image_alert, R.id.rl_video_alert, R.id.rl_audio_alert,
                R.id.rl_app_alert, R.id.high_junk_switch, R.id.high_cache_switch, R.id.duplicate_image_switch};
        // One click per row. The asserts below expect every one of these settings to read false
        // afterwards.
        for (int row : rows) {
            settings.findViewById(row).performClick();
        }
        MediaPreferences media = new MediaPreferences(app);
        NotificationPreference alerts = new NotificationPreference(app);
        assertFalse(AppPreference.getInstance(app).getFilesHiddenStatus());
        assertFalse(media.getSettingImage() || media.getSettingVideo() || media.getSettingAudio() || media.getSettingAPK());
        assertFalse(alerts.getHighJunkSwitch() || alerts.getHighCacheSwitch() || alerts.getImageDupSwitch());

        // The third interval option stores 3 and a period of 15 × 86,400,000 ms = 1,296,000,000
        // ms.
        settings.findViewById(R.id.radioButton3).performClick();
        assertEquals(3, alerts.getRadioSelected());
        assertEquals(15 * AlarmManager.INTERVAL_DAY, alerts.getServiceTime());
        ((CompoundButton) settings.findViewById(R.id.toggleButton)).performClick();
        // Turning the toggle off clears the key and hides the interval choices.
        assertFalse(alerts.isKeyChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.radioGroup).getVisibility());

        settings.findViewById(R.id.rl_location).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Hidden files were turned off above, so the picker leaves out .secret.
        assertNull(pickerRow(pick, ".secret"));
        settings.findViewById(R.id.rl_show_hidden).performClick();
        // A second click turns hidden files back on; the new picker lists .secret.
        assertNotNull(pickerRow(pick, ".secret"));
    }

    @Test
    public void aboutAndQuietHoursOpenFromTheirRows() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rl_about_us).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Version 1.0.16", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        settings.findViewById(R.id.rl_notification_setting).performClick();
        Intent dnd = next();
        assertEquals(DNDActivity.class.getName(), dnd.getComponent().getClassName());
        // The quiet-hours screen opens from the intent the row started, with a start time of
        // 22:00.
        DNDActivity quiet = Robolectric.buildActivity(DNDActivity.class, dnd).setup().get();
        assertEquals("22:00", text(quiet, R.id.txt_start_time));
        quiet.findViewById(R.id.dnd_switch).performClick();
        assertTrue(new NotificationPreference(app).getDNDService());
    }

    @Test
    public void olderSettingScreensWorkWhenStarted() {
        // Built without an intent; its switches write to the same NotificationPreference as
        // Settings.
        NotificationSettingActivity alerts = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        alerts.findViewById(R.id.high_junk_switch).performClick();
        assertFalse(new NotificationPreference(app).getHighJunkSwitch());
        alerts.findViewById(R.id.dnd_layout).performClick();
        assertEquals(DNDActivity.class.getName(), next().getComponent().getClassName());

        SoftwareUpdateSetting updates = Robolectric.buildActivity(SoftwareUpdateSetting.class).setup().get();
        updates.findViewById(R.id.radioButton4).performClick();
        // The fourth option stores 30 × 86,400,000 ms = 2,592,000,000 ms.
        assertEquals(30 * AlarmManager.INTERVAL_DAY, new NotificationPreference(app).getServiceTime());
        updates.findViewById(R.id.toggleButton).performClick();
        assertFalse(new NotificationPreference(app).isKeyChecked());
    }
}
