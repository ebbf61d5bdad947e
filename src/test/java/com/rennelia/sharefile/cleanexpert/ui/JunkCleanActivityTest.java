/*
 * Follows the junk cleaner from the dashboard tile. Without usage access, the tile opens a
 * permission prompt, and the usage access settings intent is then expected on the dashboard. Once
 * access is granted and the dashboard is resumed, it starts the junk screen. That screen must find
 * exactly the four planted junk files totalling 100 bytes, store the size, and on clean delete
 * them while the other three files stay. Native graphics and a fixed screen size give showsWhole a
 * known layout to check the prompt's button row against.
 */
package com.rennelia.sharefile.cleanexpert.ui;

import static com.rennelia.sharefile.Steps.idle;
import static com.rennelia.sharefile.Steps.resetSingletons;
import static com.rennelia.sharefile.Steps.showsWhole;
import static com.rennelia.sharefile.Steps.waitUntil;
import static com.rennelia.sharefile.Steps.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.activity.MainActivity;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.permissionpromp.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private JunkCleanActivity screen;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dashboardAsksForUsageAccessThenJunkIsFoundAndCleaned() throws Exception {
        TestHost.setUp();
        resetSingletons(AppPreference.class);
        File root = Environment.getExternalStorageDirectory();
        // These are the junk files: a .tmp, a .log, a file under a hidden .thumbnails folder, and
        // an .apk in Download, for 10 + 20 + 30 + 40 = 100 bytes.
        File[] junk = {write(new File(root, "Download/setup.tmp"), 10), write(new File(root, "logs/app.log"), 20),
                write(new File(root, "DCIM/.thumbnails/1.jpg"), 30), write(new File(root, "Download/old.apk"), 40)};
        // The kept files mark the edges of the scan: a photo outside .thumbnails, an .apk inside
        // the SHAREall/Archived backup folder, and a plain .txt.
        File[] kept = {write(new File(root, "DCIM/Camera/photo.jpg"), 50),
                write(new File(root, "SHAREall/Archived/notes.apk"), 60), write(new File(root, "Documents/notes.txt"), 70)};
        // Access starts out denied, so the tile must lead to the prompt rather than the cleaner.
        usageAccess(AppOpsManager.MODE_IGNORED);

        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        dashboard.get().findViewById(R.id.layoutJunk).performClick();
        Intent prompt = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), prompt.getComponent().getClassName());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        assertEquals(app.getString(R.string.main_usage_access),
                ((TextView) permission.findViewById(R.id.txt_permission_title)).getText().toString());
        // The main looper is idled so the prompt's posted work finishes before showsWhole measures
        // the button row.
        idle();
        showsWhole((ViewGroup) permission.findViewById(R.id.btn_permission_ok).getParent());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(dashboard.get()).getNextStartedActivity().getAction());
        // The grant alone starts nothing. The junk screen is expected only after the dashboard
        // goes through pause and resume.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        dashboard.pause().resume();
        Intent started = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(JunkCleanActivity.class.getName(), started.getComponent().getClassName());

        screen = Robolectric.buildActivity(JunkCleanActivity.class, started).setup().get();
        // The count is polled because the scan finishes after setup returns.
        waitUntil(() -> text(R.id.txt_junk_count).equals("4 junk files found"));
        assertEquals("100 B", text(R.id.txt_junk_size));
        // The preference read with getJunkFileCount holds the size string "100 B", not a file
        // count.
        assertEquals("100 B", AppPreference.getInstance(app).getJunkFileCount());

        screen.findViewById(R.id.btn_junk_clean).performClick();
        waitUntil(() -> text(R.id.txt_junk_count).equals("0 junk files found"));
        // Each path is used as the assertion message, so a failure names the file.
        for (File file : junk) {
            assertFalse(file.getPath(), file.exists());
        }
        for (File file : kept) {
            assertTrue(file.getPath(), file.exists());
        }
        assertEquals("0 B", AppPreference.getInstance(app).getJunkFileCount());
    }

    private void usageAccess(int mode) {
        // Sets the usage stats app-op for this app's uid and package on the shadow AppOpsManager.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
