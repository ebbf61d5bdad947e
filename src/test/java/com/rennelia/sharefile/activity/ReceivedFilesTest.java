/*
 * Robolectric tests for the received-files screens. Files are written straight into the per-kind
 * folders from Utils.getDirectory and aged through their modification times, and the chooser's
 * buttons then open the per-kind list. The list groups files by day under section headers, so row
 * positions mix headers and files. The tests check title counts, opening, selecting, sharing and
 * deleting through the action mode, video and app icons, and that the chooser's count follows the
 * list's result. openKind keeps the chooser in a field, and awaitList, actionMode and the decoder
 * helpers serve every test.
 */
package com.rennelia.sharefile.activity;

import static com.rennelia.sharefile.Steps.sectionHeaders;
import static com.rennelia.sharefile.Steps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.app.share.util.Utils;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Received files by kind: ReceivedDataActivity (from the dashboard) and ReceivedFilesActivityNew. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedFilesTest {

    /**
     * One day in milliseconds, 86400000, used to age files into older sections.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Set by openKind or by the first test, so a list's result can be handed back to it.
     */
    private ReceivedDataActivity chooser;

    @Before
    public void setUp() {
        TestHost.setUp();
        // Utils keeps the storage root of the first test: empty the received folders there.
        for (String kind : new String[]{"Apps", "Images", "Audios", "Videos", "Documents", "Other"}) {
            for (File old : Utils.getDirectory(kind).listFiles()) {
                old.delete();
            }
        }
    }

    @Test
    public void photosAreCountedShownByDayOpenedAndDeletedAndTheChooserCountsDown() throws Exception {
        put("Images", "beach.jpg", 0);
        put("Images", "dune.jpg", 0);
        put("Images", "harbour.png", 3 * DAY);
        // Two files from now and one three days old give two day sections.
        chooser = Robolectric.buildActivity(ReceivedDataActivity.class).setup().get();
        Button photos = chooser.findViewById(R.id.btn_image);
        // The button shows the kind with its file count.
        assertEquals("Photos (3)", photos.getText().toString());

        // An empty kind only says so.
        chooser.findViewById(R.id.btn_video).performClick();
        assertEquals("No files found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chooser).getNextStartedActivity());

        photos.performClick();
        // The list is started for a result, which carries the new count back.
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        ReceivedFilesActivityNew screen = Robolectric.buildActivity(ReceivedFilesActivityNew.class, started.intent).setup().get();
        RecyclerView list = awaitList(screen);
        assertEquals("Photos (3)", screen.getTitle().toString());
        // 5 items: header, beach, dune, header, harbour.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(sectionHeaders(list).get(0).endsWith("(2)"));
        assertTrue(sectionHeaders(list).get(1).endsWith("(1)"));

        // Child 4 is harbour.png, the only file in the older section.
        list.getChildAt(4).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries the MIME type of the .png name.
        assertEquals("image/png", view.getType());
        assertTrue(view.getData().getPath().endsWith("harbour.png"));

        list.getChildAt(4).performLongClick();
        ActionMode mode = actionMode(screen);
        // A long press starts the action mode with the pressed file selected.
        assertEquals("1 selected", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The delete runs behind its dialog: the tap returns with the dialog up.
        Dialog deleting = ShadowDialog.getLatestDialog();
        assertTrue(deleting.isShowing());
        waitUntil(() -> !deleting.isShowing());
        // sorted makes the check independent of listing order; only the pressed file is gone.
        assertEquals(Arrays.asList("beach.jpg", "dune.jpg"), sorted(Utils.getDirectory("Images").list()));
        assertEquals("Photos (2)", screen.getTitle().toString());
        // 3 items remain: one header and two files.
        assertEquals(3, list.getAdapter().getItemCount());

        screen.onBackPressed();
        // Hands the list's result to the chooser, which updates its button count.
        shadowOf(chooser).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Photos (2)", photos.getText().toString());
    }

    @Test
    public void selectAllSharesEveryFileOfTheKind() throws Exception {
        File cv = put("Documents", "cv.pdf", 0);
        // The two documents are a day apart, so they fall in different sections.
        File notes = put("Documents", "notes.txt", DAY);
        ReceivedFilesActivityNew screen = openKind(R.id.btn_doc);
        RecyclerView list = awaitList(screen);

        // Child 1 is the first file, just under the first header.
        list.getChildAt(1).performLongClick();
        ActionMode mode = actionMode(screen);
        mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("2 selected", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.action_copy, 0);

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.app.share.activity.SenderDeviceActivity.class.getName(), share.getComponent().getClassName());
        // Compared as sets, so the order of files_list is not checked.
        assertEquals(new HashSet<>(Arrays.asList(cv, notes)), new HashSet<>((List<File>) share.getSerializableExtra("files_list")));
        // Sharing closes the list screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoThumbnailsFillTheirOwnTileInEverySection() throws Exception {
        video(put("Videos", "today.mp4", 0));
        // Six days apart, giving two sections, each with a video tile.
        video(put("Videos", "lastweek.mp4", 6 * DAY));
        RecyclerView list = awaitList(openKind(R.id.btn_video));

        assertEquals(2, sectionHeaders(list).size());
        // Waits until every video tile shows its thumbnail.
        waitUntil(() -> videoPlaceholders(list) == 0);
        assertEquals(0, videoPlaceholders(list));
    }

    @Test
    public void aReceivedAppNotOnThePhoneShowsItsOwnIcon() throws Exception {
        File game = put("Apps", "game.apk", 0);
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.game";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = archive.packageName;
        // The archive info and the icon registered for its package give the apk an icon even
        // though the package is not installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(game.getPath(), archive);
        ColorDrawable icon = new ColorDrawable(Color.RED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(archive.packageName, icon);

        RecyclerView list = awaitList(openKind(R.id.btn_apps));
        // Child 1 is the apk row under its section header.
        assertEquals(icon, ((ImageView) list.getChildAt(1).findViewById(R.id.img_category)).getDrawable());
    }

    @Test
    public void aPhotoTileThatShowedAVideoBeforeADeleteHasTheGridHeight() throws Exception {
        video(put("Other", "clip.mp4", 0));
        // The photo is one second older than the clip and lands in the same section.
        put("Other", "photo.jpg", 1000);
        ReceivedFilesActivityNew screen = openKind(R.id.btn_other);
        RecyclerView list = awaitList(screen);
        // Child 2 is the photo tile, and its height is the grid cell height to compare against.
        int cell = list.getChildAt(2).findViewById(R.id.img_category).getLayoutParams().height;

        // Deletes the clip at child 1, so the photo moves into the tile that showed the video.
        list.getChildAt(1).performLongClick();
        actionMode(screen).getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Waits until the removal is laid out, leaving the header and the photo.
        waitUntil(() -> list.getChildCount() == 2 && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
        assertEquals(cell, list.getChildAt(1).findViewById(R.id.img_category).getLayoutParams().height);
    }

    private ReceivedFilesActivityNew openKind(int button) {
        chooser = Robolectric.buildActivity(ReceivedDataActivity.class).setup().get();
        chooser.findViewById(button).performClick();
        Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ReceivedFilesActivityNew.class, intent).setup().get();
    }

    /**
     * Writes three bytes and back-dates the file by age milliseconds.
     */
    private static File put(String kind, String name, long age) throws Exception {
        File file = new File(Utils.getDirectory(kind), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    /** What the phone's decoder finds in a short video: its size, length and a middle frame. */
    private static void video(File file) {
        // Registers the metadata under the file's absolute path. The frame sits at 1000000
        // microseconds, the middle of 2000 ms.
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
    }

    /** Tiles still showing the video placeholder, or nothing yet, instead of their thumbnail. */
    private static int videoPlaceholders(RecyclerView list) {
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without an img_category view are skipped.
            ImageView image = list.getChildAt(i).findViewById(R.id.img_category);
            if (image != null && (image.getDrawable() == null
                    || shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.fmanager_ic_cat_video)) {
                count++;
            }
        }
        return count;
    }

    private static RecyclerView awaitList(Activity screen) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.list);
        // Files are listed after the screen appears, so the list is waited for.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertNotEquals(0, list.getChildCount());
        return list;
    }



    private static ActionMode actionMode(ReceivedFilesActivityNew screen) throws Exception {
        // Reads the private mActionMode field by reflection; renaming that field breaks every test
        // that uses actionMode.
        Field field = ReceivedFilesActivityNew.class.getDeclaredField("mActionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(screen);
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        // A null comparator sorts the names in their natural order.
        list.sort(null);
        return list;
    }
}
