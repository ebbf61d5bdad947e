/*
 * Drives the apps grid on the send screen. Tapping a row picks or unpicks that app for sending,
 * and a long press opens an options dialog whose choices launch the app, back it up or show its
 * details. setUp installs one user app and one system app, loads the cache, starts SendActivity
 * and finds the grid of the AppsFragmentRecyleSection fragment. Later steps read that grid through
 * the AppsOnPhone helpers shownRow, marked and choose. Picks are checked on the activity by a key
 * built from the app's name, its APK path and its package.
 */
package com.rennelia.sharefile.fragments;

import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.app;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.choose;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.install;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.marked;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.shownRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.Steps;
import com.rennelia.sharefile.activity.BackupActivity;
import com.rennelia.sharefile.activity.DetailsActivity;
import com.rennelia.sharefile.activity.SendActivity;
import com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppsFragmentRecyleSectionTest {

    /**
     * The installed APK file of Notes. Its path forms part of the pick key, and its bytes are
     * compared with the backup copy.
     */
    private File notes;
    private SendActivity send;
    /**
     * The list view of the apps fragment, found in setUp among the fragments that the activity's
     * fragment manager holds.
     */
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        AppsOnPhone.setUp();
        notes = install("com.example.notes", "Notes", 3, false);
        install("com.android.clock", "Clock", 1, true);
        AppsOnPhone.loadApps();

        // MainActivity's send buttons start the screen without extras: it opens on the Apps tab.
        send = Robolectric.buildActivity(SendActivity.class).setup().get();
        assertEquals(1, ((ViewPager) send.findViewById(R.id.pager)).getCurrentItem());
        // The pager can hold several fragments; only the apps fragment's list is kept, so grid
        // stays null if that fragment is not attached.
        for (Fragment fragment : send.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppsFragmentRecyleSection) grid = fragment.getView().findViewById(R.id.list);
        }
    }

    @Test
    public void tickingAnAppPicksItToSend() throws Exception {
        // Clock is a system app, yet its row is on the same grid. The grid's first child is the
        // "My apps" header, and it also holds a SHAREall row.
        shownRow(grid, "Clock");
        assertEquals("My apps", ((TextView) grid.getChildAt(0).findViewById(R.id.header)).getText().toString());
        assertNotNull(AppsOnPhone.row(grid, "SHAREall"));
        shownRow(grid, "Notes").performClick();

        // Pick key format is "app:" + name + ":" + APK path + ":" + package, for example
        // app:Notes:<path of notes>:com.example.notes.
        String key = "app:Notes:" + notes.getPath() + ":com.example.notes";
        assertTrue(send.isExist(key));
        // The tick updates after the click, so the test waits for it. Only the tapped app is
        // ticked, and the count reads 1.
        AppsOnPhone.waitFor("the tick", () -> marked(grid, "Notes"));
        assertFalse(marked(grid, "Clock"));
        assertEquals("1", ((TextView) send.findViewById(R.id.txt_count)).getText().toString());

        // A second tap on the same row removes the pick, so tapping toggles it.
        shownRow(grid, "Notes").performClick();
        assertFalse(send.isExist(key));
        AppsOnPhone.waitFor("the tick gone", () -> !marked(grid, "Notes"));
    }

    @Test
    public void aLongPressOpensTheOptionsAndTicksNothing() throws Exception {
        // A long press opens a dialog instead of toggling the pick.
        Steps.longPress(shownRow(grid, "Notes"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(send.isExist("app:Notes:" + notes.getPath() + ":com.example.notes"));
    }

    @Test
    public void longPressOpensBacksUpOrShowsTheApp() throws Exception {
        // Registers a launcher activity for Notes, so the Open option has something to start.
        ComponentName launcher = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);

        choose(grid, "Notes", "Open");
        assertEquals(launcher, shadowOf(send).getNextStartedActivity().getComponent());

        // Ticks Notes before the backup, so the steps below can check that the backup leaves the
        // pick in place.
        shownRow(grid, "Notes").performClick();
        choose(grid, "Notes", "Backup");
        // The backup name joins the app name and its version: Notes at version 3 gives
        // Notes_V3.apk inside BackupActivity.APK_PATH.
        File backup = new File(BackupActivity.APK_PATH, "Notes_V3.apk");
        // The backup finishes after choose returns, so the test waits for the toast before
        // comparing bytes with the installed APK.
        AppsOnPhone.waitFor("the toast", () -> ("Backed up to " + BackupActivity.APK_PATH).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new String(Files.readAllBytes(notes.toPath())), new String(Files.readAllBytes(backup.toPath())));
        // The app ticked before its backup is still the same pick: a tap unticks it.
        shownRow(grid, "Notes").performClick();
        assertFalse(send.isExist("app:Notes:" + notes.getPath() + ":com.example.notes"));

        // Details starts DetailsActivity; building that activity from the same intent shows the
        // app's name as its title.
        choose(grid, "Notes", "Details");
        Intent details = shadowOf(send).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        DetailsActivity shown = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        assertEquals("Notes", ((TextView) shown.findViewById(R.id.txt_title)).getText().toString());
    }
}
