package com.rennelia.sharefile.fmanager.appsbackup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.activity.BackupActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The phone's installed apps for the app-list tests: each app is a package on Robolectric's
 * package manager with a real APK file, and the host tells what package a backup file holds.
 */
public final class AppsOnPhone {

    private AppsOnPhone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * TestHost's phone, with the cache DB and preferences of this test, and the backup folder
     * MainActivity hands to the Backup screen.
     */
    public static void setUp() throws Exception {
        TestHost.setUp();
        BackupActivity.APK_PATH = AppPreference.getInstance(app()).getAppStorage();
    }

    public static AppCacheDBHelper cache() {
        return AppCacheDBHelper.getInstance(app());
    }

    /**
     * Installs (or updates) a package whose APK is a real file, and lets the host read a backup
     * of it under the name the backup screen gives it.
     */
    public static File install(String pkg, String label, int version, boolean system) throws IOException {
        File apk = new File(app().getDir("app", 0), pkg + "-" + version + ".apk");
        write(apk, "APK " + pkg + " " + version);
        PackageInfo info = packageInfo(pkg, label, version);
        info.firstInstallTime = 1500000000000L + version;
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA};
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app().getPackageManager()).installPackage(info);
        holds(new File(BackupActivity.APK_PATH, label + "_V" + version + ".apk"), pkg, label, version);
        return apk;
    }

    /**
     * Tells the host which package the APK file at that path holds.
     */
    public static void holds(File apk, String pkg, String label, int version) {
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getPath(), packageInfo(pkg, label, version));
    }

    private static PackageInfo packageInfo(String pkg, String label, int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /**
     * A backup file already in the backup folder.
     */
    public static File archived(String pkg, String label, int version) throws IOException {
        File apk = new File(BackupActivity.APK_PATH, label + "_V" + version + ".apk");
        apk.getParentFile().mkdirs();
        write(apk, "APK " + pkg + " " + version);
        holds(apk, pkg, label, version);
        return apk;
    }

    public static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Runs LoadApps as MainActivity and NotificationAlarmReceiver start it.
     */
    public static void loadApps() throws Exception {
        new LoadApps(app()).execute().get(20, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the UI thread and the app's background tasks run until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * The shown tile of a grid whose name is the label, or null.
     */
    public static View row(RecyclerView grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.txt_medianame);
            if (name != null && label.contentEquals(name.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    public static View shownRow(RecyclerView grid, String label) throws InterruptedException {
        // Once the grid has laid out its latest data, as before a finger can reach it.
        waitFor(label + " in the list", () -> !grid.hasPendingAdapterUpdates() && !grid.isLayoutRequested()
                && row(grid, label) != null);
        return row(grid, label);
    }

    public static boolean marked(RecyclerView grid, String label) {
        return row(grid, label).findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility() == View.VISIBLE;
    }

    /**
     * Long-presses the tile and picks the option of that name in the menu it opens.
     */
    public static void choose(RecyclerView grid, String label, String option) throws InterruptedException {
        shownRow(grid, label).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (option.contentEquals((CharSequence) items.getItemAtPosition(i))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }
}
