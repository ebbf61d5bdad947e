/*
 * Robolectric tests that drive the app from its launcher intent through the splash, the launch ad
 * screen and the dashboard, then click each dashboard, drawer and more-screen entry and check
 * which screen it starts. setUp resets the host through TestHost and keeps the application, which
 * the helpers use to reach preferences and shadows. launch builds the splash from the real
 * launcher intent. returningUser marks first run done and the profile set up, and dashboard builds
 * MainActivity on that state, then clears what it started so later checks see only starts caused
 * by clicks. The static Steps helpers follow started screens, run queued work and read where an
 * intent leads.
 */
package com.rennelia.sharefile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rennelia.sharefile.Steps.follow;
import static com.rennelia.sharefile.Steps.idle;
import static com.rennelia.sharefile.Steps.next;
import static com.rennelia.sharefile.Steps.target;
import static com.rennelia.sharefile.Steps.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.share.activity.ReceiverShareActivity;
import com.app.share.activity.DeviceAndHistoryActivity;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.Steps;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.batchuninstaller.BatchUninstaller;
import com.rennelia.sharefile.cachecleaner.CleanerActivity;
import com.rennelia.sharefile.cleanexpert.ui.JunkCleanActivity;
import com.rennelia.sharefile.engine.TransLaunchFullAdsActivity;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.fmanager.utils.ProfileDB;
import com.rennelia.sharefile.imagefinder.DuplicateImageActivity;
import com.rennelia.sharefile.softwareupdate.SoftwareUpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import engine.app.fcm.GCMPreferences;

/** Issue 11: the start from the launcher, the profile, the dashboard and its entries. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The current test's application, set in setUp; preferences and shadows are reached through
     * it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private Activity launch() {
        // The launcher intent gives the splash the same action and categories it gets from a start
        // on the home screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivityV3.class, intent).setup().get();
    }

    private void returningUser() {
        // Clearing the first-time flag hides the splash's start button, as
        // returningUserGoesOnByItself checks.
        new GCMPreferences(app).setFirstTime(false);
        // Without this flag the dashboard opens ProfileActivity first, which
        // profileStoresNameAndAvatarForHeaderAndPeers relies on.
        AppPreference.getInstance(app).addProfileSetupStatus(true);
    }

    private MainActivity dashboard() {
        returningUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops what MainActivity started while it was set up, so opens and next() see only the
        // starts caused by clicks.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** Clicks each view and checks the screen (class, or action of an outside screen) it starts. */
    private static void opens(Activity activity, Object screen, int... ids) {
        // Each id is clicked in turn on the same activity, so several entries can be checked
        // against one screen.
        for (int id : ids) {
            activity.findViewById(id).performClick();
            // The view's resource entry name is the failure message. A Class is compared by its
            // name, and any other screen, an intent action string, is compared as it is.
            assertEquals(activity.getResources().getResourceEntryName(id),
                    screen instanceof Class ? ((Class<?>) screen).getName() : screen, target(next()));
        }
    }

    @Test
    public void firstRunStartsWithPermissionAndOpensProfileFirst() throws Exception {
        // With storage writes denied, the start button has to ask for the permission before the
        // app goes on.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layoutStart).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_tnc).getVisibility());

        splash.findViewById(R.id.layoutStart).performClick();
        // The click starts the system permission request, which shows up as its intent action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, target(next()));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand because the request screen never runs; grant result 0 is
        // PackageManager.PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(199, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});

        // The grant ends first run and closes the splash.
        assertFalse(new GCMPreferences(app).isFirsttime());
        assertTrue(splash.isFinishing());
        Activity trans = follow();
        // The full_ads_type extra tells the ad screen which ad it shows.
        assertEquals("Launch", trans.getIntent().getStringExtra("full_ads_type"));
        Activity main = follow();
        // The profile is still unset, so the dashboard starts ProfileActivity for a result.
        assertEquals(ProfileActivity.class.getName(), target(shadowOf(main).getNextStartedActivityForResult().intent));
    }

    /** A phone kills an app whose file:// URI leaves it; the app's start lets them go (issue 18). */
    @Test
    public void fileUrisLeaveTheAppOnceItHasStarted() {
        StrictMode.enableDeathOnFileUriExposure();
        app.onCreate();
        // The test passes only if this throws nothing once app.onCreate has run.
        new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "a.jpg")))
                .prepareToLeaveProcess(app);
    }

    @Test
    public void returningUserGoesOnByItself() throws Exception {
        returningUser();
        Activity splash = launch();
        // A returning user sees no start button, only the logo.
        assertEquals(View.GONE, splash.findViewById(R.id.layoutStart).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.Logo).getVisibility());
        // idle() runs the splash's queued work so it moves on without a click.
        idle();
        Activity trans = follow();
        assertTrue(trans instanceof TransLaunchFullAdsActivity);
        assertTrue(follow() instanceof MainActivity);
        // The dashboard is the last screen started.
        assertNull(next());
        // Back from the dashboard leaves the app rather than landing on the ad screen.
        assertTrue(trans.isFinishing());
    }

    @Test
    public void profileStoresNameAndAvatarForHeaderAndPeers() throws Exception {
        // Only first run is cleared and the profile stays unset, so the dashboard opens
        // ProfileActivity.
        new GCMPreferences(app).setFirstTime(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileActivity profile = (ProfileActivity) follow();
        ((EditText) profile.findViewById(R.id.et_name)).setText("alice");
        // Avatar 3 is stored as the text "3" and shown through share_user_icon_3.
        profile.findViewById(R.id.avatar_3).performClick();
        profile.findViewById(R.id.btn_save).performClick();

        AppPreference preference = AppPreference.getInstance(app);
        assertTrue(preference.isProfileSetup());
        assertEquals("alice", preference.getUserName());
        assertEquals("3", preference.getUserImagePath());
        assertTrue(profile.isFinishing());
        // RESULT_OK makes the dashboard reload its header, which shows the stored name with a
        // capital first letter: alice becomes Alice.
        shadowOf(main).receiveResult(new Intent(main, ProfileActivity.class), Activity.RESULT_OK, null);
        assertEquals("Alice", text(main, R.id.user_name));
        ImageView avatar = main.findViewById(R.id.user_image);
        // getCreatedFromResId names the drawable resource the avatar was loaded from.
        assertEquals(R.drawable.share_user_icon_3, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void profilePhotoGoesToProfileDbAndEmptyNameIsRefused() throws Exception {
        // A 400x300 PNG on external storage gives the media store one image to pick.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = dashboard();
        main.findViewById(R.id.header_layout).performClick();
        Intent edit = next();
        // The edit intent from the header click is built into its own ProfileActivity.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, edit).setup().get();
        profile.findViewById(R.id.btn_save).performClick();
        // An empty name puts an error on the field and keeps the screen open.
        assertNotNull(((EditText) profile.findViewById(R.id.et_name)).getError());
        assertFalse(profile.isFinishing());

        profile.findViewById(R.id.btn_photo).performClick();
        // Picking a photo goes through a chooser started for a result.
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The only picture on the phone is the media store's row 1.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        ((EditText) profile.findViewById(R.id.et_name)).setText("Bo");
        profile.findViewById(R.id.btn_save).performClick();

        // The photo itself is kept in ProfileDB.
        assertNotNull(new ProfileDB(app).getImage());
        // A picked photo stores a path longer than one character, unlike an avatar index such as
        // "3".
        assertTrue(AppPreference.getInstance(app).getUserImagePath().length() > 1);
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("Bo", text(main, R.id.user_name));
        // The header then shows the photo as a bitmap instead of an avatar resource.
        assertTrue(((ImageView) main.findViewById(R.id.user_image)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dashboardAndDrawerEntriesOpenTheirScreens() throws Exception {
        // dashboard() has already cleared the starts made during setup, so each opens call sees
        // only its own click.
        MainActivity main = dashboard();
        opens(main, SendActivity.class, R.id.btn_send, R.id.btn_send_toolbar);
        opens(main, ReceiverShareActivity.class, R.id.btn_receive, R.id.btn_receive_toolbar);
        opens(main, DeviceAndHistoryActivity.class, R.id.layoutHistory);
        opens(main, ReceivedDataActivity.class, R.id.layoutRecieved);
        opens(main, JunkCleanActivity.class, R.id.layoutJunk);
        opens(main, DuplicateImageActivity.class, R.id.layoutPhoto, R.id.layoutJunkPhoto);
        opens(main, BatchUninstaller.class, R.id.layoutBatch);
        opens(main, SettingsActivity.class, R.id.layoutSetting, R.id.layoutSettings);
        opens(main, BackupActivity.class, R.id.layoutAppBackUp, R.id.layoutAppBackup);
        opens(main, ProfileActivity.class, R.id.header_layout);
        opens(main, SetPassRecoveryActivity.class, R.id.layoutPasswordRecovery);
        // Outside screens are checked by action: share opens a chooser, feedback a mail-to, and
        // rate and the two cp entries a view intent.
        opens(main, Intent.ACTION_CHOOSER, R.id.layoutShare);
        opens(main, Intent.ACTION_SENDTO, R.id.layoutFeedback);
        opens(main, Intent.ACTION_VIEW, R.id.layoutRate, R.id.cp1, R.id.cp2);
        opens(main, CleanerActivity.class, R.id.rl_internal);
        // The internal storage tile also starts BatchUninstaller right after the cleaner.
        assertEquals(BatchUninstaller.class.getName(), target(next()));
        opens(main, SoftwareUpdateActivity.class, R.id.layoutPending);
        // The pending-update entry starts the update screen for a result, with _data set to Update
        // Found.
        assertEquals("Update Found", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("_data"));
        // The cache entry is hidden on the dashboard.
        assertEquals(View.GONE, main.findViewById(R.id.layoutCache).getVisibility());

        main.findViewById(R.id.layoutAbout).performClick();
        // About shows an alert dialog rather than a screen.
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        main.findViewById(R.id.img_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof InformationDialog && info.isShowing());
        Steps.idle();
        // Queued work runs first so the dialog is laid out before Steps.showsWhole checks the row
        // holding the OK button.
        Steps.showsWhole((ViewGroup) info.findViewById(R.id.btn_info_ok).getParent());
        info.findViewById(R.id.btn_info_ok).performClick();
        assertFalse(info.isShowing());

        // With the write-settings app op denied, send opens the system write-settings screen
        // instead of SendActivity.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        opens(main, Settings.ACTION_MANAGE_WRITE_SETTINGS, R.id.btn_send);
    }

    @Test
    public void storageTilesShowFreeSpaceAndMarkAFullDisk() throws Exception {
        // 1000 blocks with 50 free: at the shadow's 4096-byte block size that is 204800 bytes,
        // shown as 200 KB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 50, 50);
        MainActivity main = dashboard();
        // The free space is filled in after the dashboard appears, so the test waits for the text.
        Steps.waitUntil(() -> text(main, R.id.txt_internal).length() > 0);
        assertEquals("200 KB", text(main, R.id.txt_internal));
        // With 50 of 1000 blocks free, 5 percent, the storage icon is selected to mark the disk as
        // full.
        assertTrue(main.findViewById(R.id.img_l_storage).isSelected());
        // The external storage tile stays hidden in this setup.
        assertEquals(View.GONE, main.findViewById(R.id.rl_external).getVisibility());
    }

    @Test
    public void backShowsTheExitFlowAndLeaves() throws Exception {
        MainActivity main = dashboard();
        // Back starts the exit ad screen instead of closing the dashboard directly.
        main.onBackPressed();
        Activity exit = follow();
        assertEquals("Exit", exit.getIntent().getStringExtra("full_ads_type"));
        // The exit screen is already finishing once it has started, so the app leaves.
        assertTrue(exit.isFinishing());
    }

    @Test
    public void notificationClicksGoThroughMapperAndSplashToTheirTool() throws Exception {
        returningUser();
        // Each click value is paired by index with the tool it must open.
        String[] values = {"ccleaner", "junkfile", "junkphoto", "batchuninstaller", "update_notification_key"};
        Class<?>[] tools = {CleanerActivity.class, JunkCleanActivity.class, DuplicateImageActivity.class,
                BatchUninstaller.class, SoftwareUpdateActivity.class};
        for (int i = 0; i < values.length; i++) {
            // A deeplink notification click enters through MapperActivity.
            Robolectric.buildActivity(MapperActivity.class, new Intent(app, MapperActivity.class)
                    .putExtra("click_type", "deeplink").putExtra("click_value", values[i])).setup();
            // Three screens are followed after the mapper before the tool starts, and idle() lets
            // the splash move on between them.
            follow();
            idle();
            follow();
            follow();
            // The click value is the failure message.
            assertEquals(values[i], tools[i].getName(), target(next()));
        }
    }

    @Test
    public void launchScreenWithoutAdTypeFallsBackToTheSplash() throws Exception {
        Activity trans = Robolectric.buildActivity(TransLaunchFullAdsActivity.class).setup().get();
        // Without full_ads_type the ad screen starts the splash and closes.
        assertEquals(SplashActivityV3.class.getName(), target(next()));
        assertTrue(trans.isFinishing());

        // A type other than Launch or Exit closes the screen, as it does offline.
        Activity navigation = Robolectric.buildActivity(TransLaunchFullAdsActivity.class,
                new Intent(app, TransLaunchFullAdsActivity.class).putExtra("full_ads_type", "navigation")).setup().get();
        assertTrue(navigation.isFinishing());
    }

    @Test
    public void deeplinkWithAnUnknownValueGoesToTheSplash() {
        Activity mapper = Robolectric.buildActivity(MapperActivity.class, new Intent(app, MapperActivity.class)
                .putExtra("click_type", "deeplink").putExtra("click_value", "no_such_page")).setup().get();
        // An unknown value falls back to the splash and the mapper closes.
        assertEquals(SplashActivityV3.class.getName(), target(next()));
        assertTrue(mapper.isFinishing());
    }

    @Test
    public void moreScreenOpensEachToolAndCloses() throws Exception {
        // Tiles and tools are paired by index.
        int[] tiles = {R.id.layoutPhoto, R.id.layoutBatch, R.id.layoutCache, R.id.layoutAppBackUp};
        Class<?>[] tools = {DuplicateImageActivity.class, BatchUninstaller.class, CleanerActivity.class, BackupActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // A fresh MoreActivity is built each round because each tile click closes it.
            Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
            opens(more, tools[i], tiles[i]);
            assertTrue(more.isFinishing());
        }
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The cross closes the screen.
        more.findViewById(R.id.cross).performClick();
        assertTrue(more.isFinishing());
    }
}
