/*
 * Exercises the duplicate-photo screen on files written under DCIM/Camera. Photos with equal bytes
 * form a group, and the screen reports how many copies can go and their total size. Each test
 * writes files, starts the screen and waits until its progress bar hides, then lays the grid out
 * so every cell is bound before it is read. The first test confirms a clean and waits across the
 * main looper and a background delete. The second checks what is grouped, and the third covers
 * manual ticking, the gallery viewer and closing a group.
 */
package com.rennelia.sharefile.imagefinder;

import static com.rennelia.sharefile.Steps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.Steps;
import com.rennelia.sharefile.imagefinder.gallery.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DuplicateImageActivityTest {
    /**
     * Folder that write resolves every test file name against.
     */
    private File camera;
    private DuplicateImageActivity screen;

    @Before
    public void setUp() {
        TestHost.setUp();
        // All test photos live under DCIM/Camera on the emulated external storage.
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    @Test
    public void keepsOnePhotoOfEachGroupAndDeletesTheRest() throws Exception {
        File first = write("IMG_1.jpg", "beach at noon");
        File copy = write("IMG_1 (1).jpg", "beach at noon");
        File other = write("IMG_2.jpg", "city at night");
        startScreen();

        // Of the two equal photos one is counted for deletion. Its 13 bytes ("beach at noon" is 13
        // characters) make up the total size.
        assertEquals("1", text(R.id.txt_image_count));
        assertEquals("13 B", text(R.id.txt_total_size));
        screen.findViewById(R.id.btn_clean).performClick();
        // The adapter is kept before the delete, so its section list can still be checked after
        // the grid changes.
        CountSectionAdapter adapter = (CountSectionAdapter) layOut().getAdapter();
        confirm();
        // The main thread runs only up to the confirm's click, which starts the delete. The photo
        // goes in the background; the grid's sections change only on the main thread.
        while (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            // Runs queued main-thread tasks one at a time until the confirm dialog is no longer
            // the latest dialog.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Polls up to 250 times at 20 ms each, about 5 seconds, until exactly one of the two
        // copies is gone.
        for (int i = 0; i < 250 && first.exists() == copy.exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        // After the delete, one section remains in the adapter's list, and the screen then
        // finishes.
        assertEquals(1, adapter.mList.size());
        waitUntil(screen::isFinishing);

        // Which copy survives is not fixed; the test only requires that exactly one does and that
        // the other photo is untouched.
        assertTrue(first.exists() != copy.exists());
        assertTrue(other.exists());
    }

    @Test
    public void sameContentGroupsWhateverTheNameDifferentContentDoesNot() throws Exception {
        // a, b and sub/c share bytes across extensions and a subfolder, while d and e differ by
        // one character. The .thumbnails copy and the .txt file are expected to be left out of the
        // count.
        write("a.jpg", "same bytes");
        write("b.png", "same bytes");
        write("sub/c.jpeg", "same bytes");
        write("d.jpg", "other byte");
        write("e.jpg", "other-byte");
        write(".thumbnails/f.jpg", "same bytes");
        write("notes.txt", "same bytes");
        startScreen();

        // Two of the three equal photos can go, at 10 bytes each ("same bytes" is 10 characters),
        // which gives 20 B.
        assertEquals("2 (20 B) " + screen.getString(R.string.image_scanned), text(R.id.txt_message));
        RecyclerView grid = layOut();
        // One header plus its three photos give four cells. The header names the first file and
        // the size of the group.
        assertEquals(4, grid.getChildCount());
        assertEquals("a.jpg (3 identical)", ((TextView) grid.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void manualSelectionViewingAndDismissingAGroup() throws Exception {
        File a = write("a.jpg", "first photo");
        File b = write("b.jpg", "first photo");
        write("c.jpg", "second photo");
        write("d.jpg", "second photo");
        startScreen();
        assertEquals("2", text(R.id.txt_image_count));

        // Switching to manual selection clears the automatic picks, so the count drops to 0.
        screen.findViewById(R.id.enable).performClick();
        assertEquals("0", text(R.id.txt_image_count));
        RecyclerView grid = layOut();
        // Child 1 is the first photo of the first group; ticking it brings the count to one.
        grid.getChildAt(1).findViewById(R.id.checkBox).performClick();
        assertEquals("1", text(R.id.txt_image_count));

        // Tapping child 2's image opens the gallery at b, the second of two photos in its group,
        // so the title reads "2 / 2".
        grid.getChildAt(2).findViewById(R.id.image).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        GalleryActivity viewer = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        assertEquals("2 / 2", viewer.getTitle().toString());
        assertTrue(((TextView) viewer.findViewById(R.id.txt_gallery_info)).getText().toString().startsWith(b.getPath()));

        // Closing the first group removes its cells and its tick from the count, but both files
        // stay on disk.
        grid.getChildAt(0).findViewById(R.id.close_current_section).performClick();
        assertEquals(3, layOut().getChildCount());
        assertEquals("0", text(R.id.txt_image_count));
        assertTrue(a.exists() && b.exists());
    }

    /**
     * Scanning runs after setup, and the progress bar hides once the results are in.
     */
    private void startScreen() throws InterruptedException {
        screen = Robolectric.buildActivity(DuplicateImageActivity.class).setup().get();
        waitUntil(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        layOut();
    }

    /** Lays the grid out tall enough to hold every cell, binding them as the screen shows them. */
    private RecyclerView layOut() {
        return Steps.layOut((RecyclerView) screen.findViewById(R.id.junk_list));
    }

    /**
     * Presses the positive button of the latest AlertDialog, and fails if no dialog has been
     * shown.
     */
    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog == null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Names are relative to the camera folder, so "sub/c.jpeg" lands in a subfolder.
     */
    private File write(String name, String content) throws IOException {
        return Steps.write(new File(camera, name), content);
    }
}
