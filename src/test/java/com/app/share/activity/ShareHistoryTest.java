/*
 * Robolectric tests of the transfer-history screens. Records are written through
 * Utils.saveTransferHistory and read back through Prefs. The tests then open the device list, the
 * history list and the device detail screen, and read their RecyclerView rows by text. Helpers
 * find each page's fragment by its "type" argument (0 devices, 1 history). Rows are read only when
 * every holder is bound, and waitFor polls because records and lists arrive after the main thread
 * has moved on. Each test starts from TestHost.setUp with the local user named "Me" and
 * DeviceHistoryFragment.isDeleted cleared.
 */
package com.app.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.share.fragments.DeviceHistoryFragment;
import com.app.share.models.TransferDataHistory;
import com.app.share.models.TransferFileData;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.google.android.material.tabs.TabLayout;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.Steps;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.activity.MainActivity;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The history screens on records saved as a finished transfer saves them
 * (Utils.saveTransferHistory); this phone's user is "Me". The screen is tall enough to show every
 * row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ShareHistoryTest {

    /**
     * The Robolectric application that every Prefs, Utils and AppPreference call here uses.
     */
    private Application app;
    /**
     * External storage root; written files and the profile paths given to saveTransferHistory sit
     * under it.
     */
    private File ext;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // The local name shown in history rows: a sent transfer reads "Me send to Sam", a received
        // one "Sam send to Me".
        AppPreference.getInstance(app).addUserName("Me");
        ext = Environment.getExternalStorageDirectory();
        // The flag is static and so lives across tests in one run; it is cleared so a delete made
        // by an earlier test does not carry over.
        DeviceHistoryFragment.isDeleted = false;
    }

    @Test
    public void theHistoryEntryListsDevicesAndTransfersNewestFirst() throws Exception {
        // Sam receives one file and then sends two; Ann sends one. Each call waits until its
        // record is stored before the next call saves.
        transfer(false, "Sam", "/x/a.jpg:10");
        transfer(true, "Sam", "/y/b.mp3:20", "/y/c.txt:5");
        transfer(false, "Ann", "/x/d.pdf:30");
        // The date string saved for Sam's last transfer, which is also the text of today's date
        // row.
        String today = Prefs.getSavedObject(app, "Sam", TransferDataHistory.class).getLastTransferDate();
        // Ann's record is moved a day back, so the history list gets a second date row below
        // today's.
        String yesterday = movedToYesterday("Ann");

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutHistory).performClick();
        // The click may start more than one activity; nextStarted skips any intent for another
        // class.
        Activity history = open(nextStarted(main, DeviceAndHistoryActivity.class));

        // Devices page: 2 rows. History page: 2 date rows plus 3 transfer rows, so 5.
        waitFor("both lists", () -> rows(page(history, 0)).size() == 2 && rows(page(history, 1)).size() == 5);
        assertEquals(Arrays.asList("Sam", "Ann"), rows(page(history, 0)));
        historyTab(history);
        // Newest first: today's date row, then Sam's transfers with the later (sent) one on top,
        // then yesterday's date row and Ann's transfer.
        assertEquals(Arrays.asList(today, "Me send to Sam", "Sam send to Me", yesterday, "Ann send to Me"),
                rows(page(history, 1)));
        // With records present, the empty-history view stays hidden.
        assertEquals(View.GONE, history.findViewById(R.id.no_history).getVisibility());
    }

    @Test
    public void aDeviceOpensOnItsTransfersWhoseFilesOpen() throws Exception {
        // A real file so that opening it launches a viewer. gone.txt is never written, so its row
        // shows the missing-file icon and opening it shows a toast.
        File photo = write("Outbox/photo.jpg");
        transfer(false, "Sam", photo + ":3", ext + "/Outbox/gone.txt:4");
        Activity history = open(new Intent(app, DeviceAndHistoryActivity.class));
        waitFor("the devices", () -> rows(page(history, 0)).size() == 1);

        // Tapping a device row starts DeviceDetailActivity and names the device in the
        // "device_name" extra.
        row(page(history, 0), 0).performClick();
        Intent detailIntent = nextStarted(history, DeviceDetailActivity.class);
        assertEquals("Sam", detailIntent.getStringExtra("device_name"));
        Activity detail = open(detailIntent);
        // Two rows: the date row at position 0 and the single transfer entry at position 1.
        waitFor("its transfer", () -> rows(detailList(detail)).size() == 2);
        // Each entry row holds a nested list with one child per file of that transfer.
        RecyclerView files = row(detailList(detail), 1).findViewById(R.id.transfer_recycler_view);
        waitFor("its files", () -> files.getChildCount() == 2);
        // An entry row takes its layout's full width.
        assertEquals(detailList(detail).getWidth(), row(detailList(detail), 1).getWidth());
        // The second file (gone.txt) is not on disk, so its status icon is visible.
        assertEquals(View.VISIBLE, files.getChildAt(1).findViewById(R.id.iv_file_status).getVisibility());

        // The existing photo opens with ACTION_VIEW on its file Uri, and the type image/jpeg
        // follows from its .jpg name.
        files.getChildAt(0).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(photo), view.getData());
        assertEquals("image/jpeg", view.getType());
        files.getChildAt(1).performClick();
        assertEquals("File not exist", ShadowToast.getTextOfLatestToast());

        // Another device's history stays; deleting this device's only transfer empties its page.
        transfer(false, "Ann", "/x/d.pdf:30");
        // Dialog item 1 is the history-only option (see delete below).
        row(detailList(detail), 1).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Ann's record is written after the page loaded, yet the page still ends empty once Sam's
        // only transfer is gone.
        waitFor("the empty page", () -> detail.findViewById(R.id.no_history).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deletingFilesHistoryOrBothUpdatesTheListAndTheRecords() throws Exception {
        File first = write("Outbox/first.jpg");
        File second = write("Outbox/second.jpg");
        File third = write("Outbox/third.jpg");
        transfer(false, "Sam", first + ":3");
        transfer(false, "Sam", second + ":3");
        transfer(false, "Sam", third + ":3");
        Activity history = open(new Intent(app, DeviceAndHistoryActivity.class));
        historyTab(history);
        waitFor("the transfers", () -> rows(page(history, 1)).size() == 4);

        // Position 1 is the newest entry (third.jpg) under date row 0. Option 0 removes only its
        // file, so the list keeps 4 rows and the record stays, leaving 3 stored transfers.
        delete(history, 1, 0, 4);
        assertFalse(third.exists());
        assertEquals(3, stored().size());
        // Row 2 is now second.jpg. Option 1 drops its record but keeps the file, leaving 3 rows
        // and the records for third and first, newest first.
        delete(history, 2, 1, 3);
        assertTrue(second.exists());
        assertEquals(Arrays.asList(Arrays.asList(third + ":3"), Arrays.asList(first + ":3")), fileLists(stored()));
        // Row 2 is now first.jpg. Option 2 deletes both the file and the record, leaving the date
        // row and third's entry.
        delete(history, 2, 2, 2);
        assertFalse(first.exists());
        // Removing the last entry, whose file is already gone, empties the list and removes Sam
        // from the stored device list.
        delete(history, 1, 2, 0);
        assertTrue(Prefs.getDeviceTransferInfoList(app).isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_history).getVisibility());

        // An entry no longer stored (chosen again before the list came back) finds nothing.
        TransferFileData gone = new TransferFileData();
        // The entry carries only today's date, so no stored transfer matches it.
        gone.setTransferDate(Utils.getStringFromDate(new Date()));
        ((DeviceHistoryFragment) pageFragment(history, 1)).onDeleteHistory(gone);
        // Even when nothing is found, the progress dialog opened for the delete must close.
        waitFor("the delete to end", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The lists are built in the background: the user may leave a screen before they are shown. */
    @Test
    public void leavingAScreenBeforeItsListsAreBuiltEndsQuietly() throws Exception {
        transfer(false, "Sam", "/x/a.jpg:10");
        List<Runnable> held = new ArrayList<>();
        // Background tasks are queued in held instead of running, so the test decides when each
        // one runs relative to the activity's lifecycle.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            // The device's page: the user goes Home (its state is saved) before its load ends.
            ActivityController<DeviceDetailActivity> detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                    new Intent(app, DeviceDetailActivity.class).putExtra("device_name", "Sam")).setup();
            // The activity stops and saves its state while its load is still queued; runHeld then
            // lets the load finish against a stopped screen.
            detail.pause().stop().saveInstanceState(new Bundle());
            Steps.runHeld(held);
            // The history screen: the user closes it once its pages are made, before their lists are.
            ActivityController<DeviceAndHistoryActivity> history = Robolectric.buildActivity(DeviceAndHistoryActivity.class).setup();
            Steps.runHeld(held);
            // At this point the history page's fragment has its view, but its list has no adapter
            // yet.
            assertTrue(pageFragment(history.get(), 1) != null && page(history.get(), 1).getAdapter() == null);
            history.pause().stop().destroy();
            // The loads queued for the pages run after the activity is destroyed.
            Steps.runHeld(held);
        } finally {
            // Restores normal task running for later tests; it sits in finally so a failed
            // assertion still restores it.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** Taps the entry row's delete icon and picks the dialog's option (0 files, 1 history, 2 both). */
    private void delete(Activity history, int position, int option, int rowsLeft) throws InterruptedException {
        // Rows are read from page 1, the history page.
        row(page(history, 1), position).findViewById(R.id.iv_delete).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The position and the id are both the option, so option 0, 1 or 2 picks that dialog item.
        choice.getListView().performItemClick(null, option, option);
        // The progress shown meanwhile goes once the list is back.
        waitFor("the list back", () -> !ShadowDialog.getLatestDialog().isShowing() && rows(page(history, 1)).size() == rowsLeft);
    }

    private static void historyTab(Activity history) {
        ((TabLayout) history.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Runs the work the tab change posted, so page 1's fragment gets its view.
        ShadowLooper.idleMainLooper();
    }

    private void transfer(boolean sent, String device, String... paths) throws InterruptedException {
        TransferDataHistory before = Prefs.getSavedObject(app, device, TransferDataHistory.class);
        // The count of stored transfers before saving; the wait below ends when exactly one more
        // is present.
        int count = before == null ? 0 : stored(before).size();
        // Paths are "path:size" strings. The size passed is 100 per path, e.g. 200 for two paths.
        Utils.saveTransferHistory(app, sent, device, ext + "/SHAREall/.Profiles/" + device + "_profile.png",
                100L * paths.length, new ArrayList<>(Arrays.asList(paths)));
        waitFor("the record", () -> {
            TransferDataHistory after = Prefs.getSavedObject(app, device, TransferDataHistory.class);
            return after != null && stored(after).size() == count + 1;
        });
    }

    /** Moves a device's record to the day before, as if its transfer had been then. */
    private String movedToYesterday(String device) {
        TransferDataHistory history = Prefs.getSavedObject(app, device, TransferDataHistory.class);
        String today = history.getLastTransferDate();
        // 86400000 ms is 24 hours. Today's string is parsed back to a Date, shifted, and formatted
        // the same way.
        String yesterday = Utils.getStringFromDate(new Date(Utils.getDateFromString(today).getTime() - 86400000L));
        // The day's list is moved from today's key to yesterday's, each entry's date is rewritten,
        // and the last transfer date is updated so the stored record stays consistent.
        List<TransferFileData> transfers = history.getListMap().remove(today);
        for (TransferFileData transfer : transfers) {
            transfer.setTransferDate(yesterday);
        }
        history.getListMap().put(yesterday, transfers);
        history.setLastTransferDate(yesterday);
        // Saved under the device name, the same key that getSavedObject reads.
        Prefs.saveObject(app, history, device);
        return yesterday;
    }

    private List<TransferFileData> stored() {
        // Only Sam's record; every test that calls this has stored Sam's transfers.
        return stored(Prefs.getSavedObject(app, "Sam", TransferDataHistory.class));
    }

    /**
     * Flattens every date's list into one list, in the map's order.
     */
    private static List<TransferFileData> stored(TransferDataHistory history) {
        List<TransferFileData> all = new ArrayList<>();
        for (List<TransferFileData> transfers : history.getListMap().values()) {
            all.addAll(transfers);
        }
        return all;
    }

    private static List<List<String>> fileLists(List<TransferFileData> transfers) {
        List<List<String>> lists = new ArrayList<>();
        for (TransferFileData transfer : transfers) {
            lists.add(transfer.getFilePathList());
        }
        return lists;
    }

    private Activity open(Intent intent) {
        // Picks the activity class from the intent's component name, so one helper opens either
        // screen.
        boolean detail = DeviceDetailActivity.class.getName().equals(intent.getComponent().getClassName());
        return detail ? Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get()
                : Robolectric.buildActivity(DeviceAndHistoryActivity.class, intent).setup().get();
    }

    /**
     * Pops started intents until one names the class. If none does, getNextStartedActivity returns
     * null and the loop fails with a NullPointerException.
     */
    private static Intent nextStarted(Activity from, Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static Fragment pageFragment(Activity history, int type) {
        for (Fragment fragment : ((DeviceAndHistoryActivity) history).getSupportFragmentManager().getFragments()) {
            // Fragments without arguments or without a view yet are skipped, so the result is null
            // until the page has its view.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("type") == type && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    private static RecyclerView page(Activity history, int type) {
        Fragment fragment = pageFragment(history, type);
        return fragment == null ? null : (RecyclerView) fragment.getView();
    }

    /** The detail screen's list, or null while its fragment is not added yet. */
    private static RecyclerView detailList(Activity detail) {
        Fragment fragment = ((DeviceDetailActivity) detail).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        return fragment == null ? null : (RecyclerView) fragment.getView();
    }

    private static View row(RecyclerView list, int position) {
        // Only holders that are laid out exist; the tall screen set by the class's qualifiers
        // keeps every row laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first text of each row: the device, the date of a date row, "who send to whom". */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // A null list or a missing adapter gives an empty list, which waitFor treats as not ready
        // yet.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                // An unbound holder means the list is not laid out yet. An empty result keeps
                // waitFor polling instead of returning part of the list.
                return new ArrayList<>();
            }
            TextView text = holder.itemView.findViewById(R.id.tv_date_view);
            // Date rows and history rows have tv_date_view; device rows have only tv_device_name.
            if (text == null) {
                text = holder.itemView.findViewById(R.id.tv_device_name);
            }
            rows.add(text.getText().toString());
        }
        return rows;
    }

    private File write(String path) throws Exception {
        File file = new File(ext, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes, so the file exists and is not empty.
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // 20-second limit. Each round runs posted main-thread work, then sleeps 10 ms so
        // background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
