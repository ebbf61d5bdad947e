/*
 * Makes a 3 KB video in Movies with a set modification time and shadow decoder metadata, opens the
 * Send screen's videos page, and picks Details from a row's long-press options. It then checks the
 * DetailsActivity text and thumbnail, and that a tap on the root closes the screen. videosList and
 * find locate the videos fragment once the pager has created it.
 */
package com.rennelia.sharefile.activity;

import static com.rennelia.sharefile.Steps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.fragments.VideosFileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** DetailsActivity, opened from the "Details" option of a list row (here the Send screen's videos). */
@RunWith(RobolectricTestRunner.class)
public class FileDetailsTest {

    @Test
    public void detailsShowNameSizePathDateAndTheVideoThumbnail() throws Exception {
        TestHost.setUp();
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File trip = new File(movies, "trip.mp4");
        try (FileOutputStream out = new FileOutputStream(trip)) {
            // 3 * 1024 bytes is shown as Size: 3 KB.
            out.write(new byte[3 * 1024]);
        }
        GregorianCalendar noon = new GregorianCalendar(TimeZone.getDefault());
        // Calendar months count from 0, so month 2 is the Mar in the details date. The default
        // time zone keeps the shown day the same wherever the test runs.
        noon.set(2024, 2, 5, 12, 0, 0);
        trip.setLastModified(noon.getTimeInMillis());
        Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The shadow decoder knows only what is registered for a path: a 64x64 video of 2000 ms
        // with a frame at 1000000 microseconds, its middle.
        ShadowMediaMetadataRetriever.addMetadata(trip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(trip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(trip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(trip.getPath(), 1000000, frame);

        SendActivity send = Robolectric.buildActivity(SendActivity.class).setup().get();
        ((ViewPager) send.findViewById(R.id.pager)).setCurrentItem(3);
        RecyclerView videos = videosList(send);
        // The list fills after the page appears, so the test waits until rows are bound.
        waitUntil(() -> videos.getChildCount() > 0 && !videos.hasPendingAdapterUpdates());
        videos.getChildAt(0).performLongClick();
        // Runs the main looper so the options dialog is showing before it is read.
        ShadowLooper.idleMainLooper();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the options is Details; both its position and its id are 1.
        options.performItemClick(options.getChildAt(1), 1, 1);
        Intent intent = shadowOf(send).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());

        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        TextView title = details.findViewById(R.id.txt_title);
        assertEquals("trip.mp4", title.getText().toString());
        assertEquals("Size: 3 KB\n\nPath: " + trip.getPath() + "\n\nDate: 05 Mar 2024\n",
                ((TextView) details.findViewById(R.id.txt_details)).getText().toString());
        // The preview is the video placeholder until the thumbnail is made, then the thumbnail.
        waitUntil(() -> details.image.getDrawable() instanceof BitmapDrawable
                && shadowOf(details.image.getDrawable()).getCreatedFromResId() == -1);
        assertEquals(-1, shadowOf(details.image.getDrawable()).getCreatedFromResId());

        details.findViewById(R.id.rootlayout).performClick();
        assertTrue(details.isFinishing());
    }

    private static RecyclerView videosList(SendActivity send) throws InterruptedException {
        // The fragment and its view appear after the activity does, so both are waited for.
        waitUntil(() -> find(send) != null && find(send).getView() != null);
        return find(send).getView().findViewById(R.id.recycler_view);
    }

    /**
     * Returns null while no VideosFileFragment is attached yet.
     */
    private static Fragment find(SendActivity send) {
        for (Fragment fragment : send.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideosFileFragment) {
                return fragment;
            }
        }
        return null;
    }
}
