/*
 * Robolectric tests that drive MediaTracker end to end. Each test writes a file to external
 * storage or broadcasts a package install, then checks which landing activity opens. Landing tests
 * go on to build that activity from the returned intent and check its labels, the intents its
 * buttons start, and deletion. A null intent from the helpers means nothing opened.
 */
package app.pnd.mediatracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rennelia.sharefile.Steps.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rennelia.sharefile.Steps;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.activity.SplashActivityV3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.MediaStoreProvider;

/** Issues 14, 17: new media and new apps noticed by MediaTracker from the app's start, and the landings it opens. */
@RunWith(RobolectricTestRunner.class)
public class MediaTrackerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // Starts the splash screen with the package's launch intent, as a tap on the launcher icon
        // would; the service it starts is picked up on the next line.
        Robolectric.buildActivity(SplashActivityV3.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent service = shadowOf(app).getNextStartedService();
        // Builds the service from the exact intent the splash screen started and gives it one
        // start command, so tracking is running before any test step.
        Robolectric.buildService(MediaTracker.class, service).create().startCommand(0, 1);
        // Drops whatever start-up opened, so the first intent a test reads comes from its own
        // media or package event.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Puts a file of the given size on the phone, lets the media store see it, and returns what opened. */
    private Intent arrive(String path, int kb) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only images get real PNG content, so that landings can decode them. Every file is
            // then padded with kb kilobytes of zero bytes to set its size.
            if (path.endsWith(".png")) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.write(new byte[kb * 1024]);
        }
        // The scan registers the new file with the media store, which is the change the tracker is
        // expected to notice.
        MediaStoreProvider.scan(app);
        Steps.idle();
        return Steps.next();
    }

    private Intent installed(String pkg, boolean replacing) {
        // The package: data URI names the app. EXTRA_REPLACING set to true marks an update of an
        // already installed app rather than a fresh install.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        Steps.idle();
        return Steps.next();
    }

    private static Intent clicked(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the activity intent the click started, or null when it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newPictureSongAndAppOpenTheirLandings() throws Exception {
        Intent picture = arrive("DCIM/Camera/beach.png", 3);
        assertEquals(ImageLanding.class.getName(), picture.getComponent().getClassName());
        assertEquals("image", picture.getStringExtra("media_type"));

        assertEquals(AudioLanding.class.getName(), arrive("Music/song.mp3", 5).getComponent().getClassName());
        assertEquals("song.mp3", new MediaPreferences(app).getMediaName());

        // A fresh install (replacing false) opens the APK landing and passes the package name in
        // the appPackage extra.
        Intent apk = installed("com.example.game", false);
        assertEquals(ApkLanding.class.getName(), apk.getComponent().getClassName());
        assertEquals("com.example.game", apk.getStringExtra("appPackage"));
    }

    @Test
    public void switchedOffAlertsAndAppUpdatesOpenNothing() throws Exception {
        MediaPreferences preferences = new MediaPreferences(app);
        preferences.setSettingImage(false);
        preferences.setSettingAudio(false);
        // With both media switches off, the files still arrive but no landing opens, and the
        // stored media path stays empty.
        assertNull(arrive("DCIM/quiet.png", 1));
        assertNull(arrive("Music/quiet.mp3", 1));
        assertEquals("", preferences.getMediaPath());
        // An update opens nothing even while APK alerts are still on; a fresh install is silenced
        // only after setSettingAPK(false).
        assertNull(installed("com.example.updated", true));
        preferences.setSettingAPK(false);
        assertNull(installed("com.example.quiet", false));
    }

    /** Native graphics decode the real PNG, as a phone does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageLandingShowsOpensSharesDetailsAndDeletes() throws Exception {
        // 20 KB of padding after the small PNG means file.length() / 1024 is at least 20 in both
        // size labels.
        ImageLanding landing = Robolectric.buildActivity(ImageLanding.class, arrive("DCIM/cat.png", 20)).setup().get();
        File file = new File(new MediaPreferences(app).getMediaPath());
        assertNotNull(((ImageView) landing.findViewById(R.id.iv_media)).getDrawable());
        assertEquals("cat.png", text(landing, R.id.audio_name));
        // The landing label says Kb and the details dialog says kb. Both use whole kilobytes, from
        // long division of the file length.
        assertEquals(file.length() / 1024 + " Kb", text(landing, R.id.audio_size));

        Intent view = clicked(landing, R.id.iv_media);
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("image/*", view.getType());
        // The share button starts an intent whose EXTRA_INTENT carries the actual share, and that
        // share's stream is the same file Uri.
        Intent share = clicked(landing, R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        landing.findViewById(R.id.details).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("cat.png", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(file.length() / 1024 + " kb", ((TextView) details.findViewById(R.id.tv_fileSize)).getText().toString());

        // Delete asks for confirmation; pressing the dialog's positive button removes the file and
        // finishes the landing.
        landing.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.idle();
        assertFalse(file.exists());
        assertTrue(landing.isFinishing());
    }

    /** A camera-sized photo is decoded down to what the screen can show. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageLandingShowsALargePhotoAtScreenSize() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/wide.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreProvider.scan(app);
        Steps.idle();
        ImageLanding landing = Robolectric.buildActivity(ImageLanding.class, Steps.next()).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) landing.findViewById(R.id.iv_media)).getDrawable()).getBitmap();
        DisplayMetrics screen = landing.getResources().getDisplayMetrics();
        assertTrue(shown.getWidth() < 4000);
        // The decoded width must lie between the larger screen side and the full 4000, so the
        // photo is shrunk but never below what the screen shows.
        assertTrue(shown.getWidth() >= Math.max(screen.widthPixels, screen.heightPixels));
        // The 4:3 shape is kept. For example, a 2000 by 1500 result gives 2000*3 = 1500*4 = 6000.
        assertEquals(shown.getWidth() * 3, shown.getHeight() * 4);
    }

    @Test
    public void audioLandingShowsSizeAndPlays() throws Exception {
        AudioLanding landing = Robolectric.buildActivity(AudioLanding.class, arrive("Music/tune.mp3", 1500)).setup().get();
        assertEquals("tune.mp3", text(landing, R.id.audio_name));
        // 1500 KB is 1,536,000 bytes, about 1.46 MB, which the landing shows as 1 Mb.
        assertEquals("1 Mb", text(landing, R.id.audio_size));
        Intent play = clicked(landing, R.id.btn_play);
        assertEquals("audio/*", play.getType());
        assertTrue(play.getData().getPath().endsWith("Music/tune.mp3"));
    }

    @Test
    public void apkLandingShowsTheNewAppAndLaunchesIt() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Space Game";
        // A 300 KB file is the app's base APK, so the landing's size label should read 300 Kb.
        info.applicationInfo.sourceDir = Steps.write(File.createTempFile("base", ".apk"), 300 * 1024).getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN/LAUNCHER filter on the Main component lets the package manager resolve a launch
        // intent for the package, which the launch button then starts.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        ApkLanding landing = Robolectric.buildActivity(ApkLanding.class, installed(info.packageName, false)).setup().get();
        assertEquals("Space Game", text(landing, R.id.app_name));
        assertEquals("300 Kb", text(landing, R.id.app_size));
        assertEquals(main, clicked(landing, R.id.btn_launch).getComponent());
        // Launching the app also closes the landing.
        assertTrue(landing.isFinishing());
    }
}
