/*
 * Exercises the Backup screen's Installed and Archived tabs over apps installed through
 * AppsOnPhone. Tapping a tile, or choosing Backup from its menu, copies that app's APK into the
 * backup folder as Label_Vversion.apk and marks the tile. A failed backup offers a retry of just
 * that app. The Archived tab restores, shares, shows details of and deletes backup files, and
 * deleting an app's last backup clears its mark on the Installed tab. Before every test, setUp
 * installs Notes v3 and Chat v1 and runs LoadApps, and tiles are reached through shownRow, which
 * waits for the grid's layout to settle.
 */
package com.rennelia.sharefile.fmanager.appsbackup;

import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.app;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.archived;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.choose;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.install;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.marked;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.row;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.shownRow;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.BackupActivity;
import com.rennelia.sharefile.activity.DetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BackupScreenTest {

    /**
     * The MIME type the restore intent must carry for an APK file.
     */
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * The installed Notes APK, compared byte for byte with its backup copy.
     */
    private File notes;
    private BackupActivity backup;

    @Before
    public void setUp() throws Exception {
        AppsOnPhone.setUp();
        notes = install("com.example.notes", "Notes", 3, false);
        install("com.example.chat", "Chat", 1, false);
        AppsOnPhone.loadApps();
    }

    /**
     * Opens the Backup screen as MainActivity's backup tile does, and gives the Installed tab's grid.
     */
    private RecyclerView open() {
        backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        return grid(InstalledAppsFragment.class);
    }

    private RecyclerView grid(Class<? extends Fragment> tab) {
        for (Fragment fragment : backup.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by type among those attached. A tab whose fragment has not
            // been created yet fails with its class name, which is why showTab selects the tab
            // first.
            if (tab.isInstance(fragment)) return fragment.getView().findViewById(R.id.tabGrid);
        }
        throw new AssertionError(tab.getSimpleName());
    }

    private RecyclerView showTab(int position, Class<? extends Fragment> tab) {
        ((TabLayout) backup.findViewById(R.id.tabLayout)).getTabAt(position).select();
        return grid(tab);
    }

    private static String text(File file) throws Exception {
        // Uses the default charset, which is enough because the files hold only the ASCII text
        // written by AppsOnPhone.
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void tappingAnAppBacksItUp() throws Exception {
        RecyclerView installed = open();
        shownRow(installed, "Notes").performClick();

        // The mark appears some time after the copy, so it is waited for rather than asserted
        // straight away.
        waitFor("the backed-up mark", () -> marked(installed, "Notes"));
        assertTrue(BackupActivity.APK_PATH.endsWith("/SHAREall/Archived"));
        // The name is the label, "_V" and the versionCode: Notes at version 3 becomes
        // Notes_V3.apk, with the same bytes as the installed APK.
        assertEquals(text(notes), text(new File(BackupActivity.APK_PATH, "Notes_V3.apk")));
        assertFalse(marked(installed, "Chat"));

        // The new backup must also appear on the Archived tab.
        shownRow(showTab(1, ArchivedAppsFragment.class), "Notes");
    }

    @Test
    public void aBackupEndingAfterTheScreenIsLeftKeepsItsFile() throws Exception {
        ActivityController<BackupActivity> screen = Robolectric.buildActivity(BackupActivity.class).setup();
        backup = screen.get();
        shownRow(grid(InstalledAppsFragment.class), "Notes").performClick();
        // The latest dialog right after the click is the copy in progress. The copy must still
        // finish its file after the screen is finished and destroyed.
        Dialog copying = ShadowDialog.getLatestDialog();
        backup.finish();
        screen.pause().stop().destroy();

        waitFor("the copy", () -> !copying.isShowing());
        assertEquals(text(notes), text(new File(BackupActivity.APK_PATH, "Notes_V3.apk")));
    }

    @Test
    public void eachBackupMarksItsOwnAppAndAFailedOneIsRetriedAlone() throws Exception {
        RecyclerView installed = open();
        shownRow(installed, "Notes");
        // Chat's APK is gone behind the list's back: its backup fails and leaves no file.
        assertTrue(new File(app().getDir("app", 0), "com.example.chat-1.apk").delete());
        shownRow(installed, "Chat").performClick();
        // A failure shows up as a snackbar with an action button.
        waitFor("the error", () -> backup.findViewById(R.id.snackbar_action) != null);
        File chat = new File(BackupActivity.APK_PATH, "Chat_V1.apk");
        assertFalse(chat.exists());
        // Reinstalling restores Chat's APK file, so a later retry can succeed.
        install("com.example.chat", "Chat", 1, false);

        // Backing up Notes through its menu must not also retry Chat: Chat stays unmarked and has
        // no file.
        choose(installed, "Notes", "Backup");
        waitFor("the backed-up mark", () -> marked(installed, "Notes"));
        assertFalse(marked(installed, "Chat"));
        assertFalse(chat.exists());

        // The snackbar action retries only the failed Chat backup.
        backup.findViewById(R.id.snackbar_action).performClick();
        waitFor("the retried backup", () -> marked(installed, "Chat"));
        assertTrue(chat.exists());
    }

    @Test
    public void archivedTabRestoresSharesAndShowsBackups() throws Exception {
        // The Notes v2 backup is older than the installed v3, and Gone has a backup but no
        // installed app.
        File old = archived("com.example.notes", "Notes", 2);
        archived("com.example.gone", "Gone", 5);
        RecyclerView installed = open();
        // Notes is marked from its existing v2 backup even though the installed version is 3.
        waitFor("the backed-up mark", () -> row(installed, "Notes") != null && marked(installed, "Notes"));

        RecyclerView grid = showTab(1, ArchivedAppsFragment.class);
        shownRow(grid, "Gone");
        // The installed app's backup is labelled "Restore".
        assertEquals("Restore", ((TextView) row(grid, "Notes").findViewById(R.id.app_status)).getText().toString());

        shownRow(grid, "Notes").performClick();
        // Tapping a backup starts a view intent on that file with the APK MIME type.
        Intent install = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(old), install.getData());
        assertEquals(APK, install.getType());

        choose(grid, "Notes", "Share");
        // Share starts an intent whose EXTRA_INTENT holds a send-multiple intent with the one
        // backup URI.
        Intent share = shadowOf(backup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Collections.singletonList(Uri.fromFile(old)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        choose(grid, "Notes", "Details");
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(backup).getNextStartedActivity()).setup().get();
        assertEquals("Notes", ((TextView) details.findViewById(R.id.txt_title)).getText().toString());
        // The details start with the byte size. The file text "APK com.example.notes 2" is 23
        // bytes, so the text begins "Size: 23 B".
        assertTrue(((TextView) details.findViewById(R.id.txt_details)).getText().toString().startsWith("Size: " + old.length() + " B"));
    }

    @Test
    public void deletingTheLastBackupOfAnAppClearsItsMark() throws Exception {
        File old = archived("com.example.notes", "Notes", 2);
        File gone = archived("com.example.gone", "Gone", 5);
        RecyclerView installed = open();
        waitFor("the backed-up mark", () -> row(installed, "Notes") != null && marked(installed, "Notes"));

        RecyclerView grid = showTab(1, ArchivedAppsFragment.class);
        shownRow(grid, "Gone");
        SearchView search = (SearchView) ((Toolbar) backup.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // The query "go" filters out Notes, and the test waits for that so the Delete choice runs
        // on the filtered list.
        search.setQuery("go", false);
        waitFor("the search", () -> row(grid, "Notes") == null);
        choose(grid, "Gone", "Delete");
        assertFalse(gone.exists());
        // Clearing the query brings Notes back, and then its only backup is deleted.
        search.setQuery("", false);
        choose(grid, "Notes", "Delete");
        assertFalse(old.exists());
        waitFor("the empty list", () -> grid.getChildCount() == 0);

        showTab(0, InstalledAppsFragment.class);
        // With no backup left, Notes loses its mark on the Installed tab.
        waitFor("the mark cleared", () -> !marked(installed, "Notes"));
    }
}
