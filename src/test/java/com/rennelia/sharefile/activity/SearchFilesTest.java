/*
 * Checks the file search screen started with a "query" extra, as the Send screen's search box
 * starts it. setUp writes four 3-byte files into the DCIM folder of the test storage, and search()
 * builds the screen around one query. The first test waits for the asynchronously filled list and
 * checks the kind headers, the stored recent query, ticking, the long-press options and the send
 * intent. The second test checks the empty result. recentQueries polls the suggestion provider,
 * because the query may not be readable at once.
 */
package com.rennelia.sharefile.activity;

import static com.rennelia.sharefile.Steps.sectionHeaders;
import static com.rennelia.sharefile.Steps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.share.activity.SenderDeviceActivity;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.provider.MySuggestionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Search of the phone's files by name (SearchActivityNew), opened as SendActivity's search box opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilesTest {

    /**
     * DCIM folder on the test external storage; setUp refills it before every test.
     */
    private File dcim;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // Three names hold "holiday" in differing case, each of a different kind (jpg, mp3, pdf).
        // notes.txt should never match. Each file is 3 bytes, which the details dialog later
        // reports.
        for (String name : new String[]{"holiday.jpg", "Holiday Song.mp3", "holiday-plan.pdf", "notes.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dcim, name))) {
                out.write(new byte[]{1, 2, 3});
            }
        }
    }

    @Test
    public void matchesComeByKindTheQueryIsKeptAndTickedFilesAreSent() throws Exception {
        SearchActivityNew screen = search("holiday");
        RecyclerView list = screen.findViewById(R.id.list);
        // Results load off the main thread, so rows appear only after a wait.
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals("holiday", screen.getTitle().toString());
        // One header per matching kind, each with its count. Three headers plus three files gives
        // the 6 items checked next, and notes.txt is absent.
        assertEquals(List.of("Images  (1)", "Music  (1)", "Docs  (1)"), sectionHeaders(list));
        assertEquals(6, list.getAdapter().getItemCount());
        // Running the search also stored the query as a recent suggestion, found here under the
        // prefix "holi".
        assertEquals(List.of("holiday"), recentQueries("holi"));

        // Tick the photo: the send bar counts it.
        list.getChildAt(1).performClick();
        // Position 1 is the first row under the "Images  (1)" header, which is holiday.jpg.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_send).getVisibility());
        assertEquals("Send (1)", ((Button) screen.findViewById(R.id.btn_send)).getText().toString());

        // Long-press the song: open it, then ask for its details.
        list.getChildAt(3).performLongClick();
        // Position 3 is the song under the "Music  (1)" header (header at 2). Option 0 opens it
        // with a view intent typed audio/mpeg.
        choose(0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/mpeg", view.getType());
        // A second long press is needed because choosing an option closes the dialog. Option 1
        // shows the details.
        list.getChildAt(3).performLongClick();
        choose(1);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) details.findViewById(android.R.id.message)).getText().toString();
        // "Size: 3 B" follows from the three bytes written in setUp.
        assertTrue(text, text.startsWith("Size: 3 B") && text.contains("Path: " + new File(dcim, "Holiday Song.mp3")));

        // The sent list holds only the ticked photo, not the song that was opened. The screen
        // finishes after handing it on.
        screen.findViewById(R.id.btn_send).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(SenderDeviceActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(List.of(new File(dcim, "holiday.jpg")), send.getSerializableExtra("files_list"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aQueryWithoutMatchSaysNoFilesFound() throws Exception {
        SearchActivityNew screen = search("zebra");
        TextView noData = screen.findViewById(R.id.txt_nodata);
        // Even a search with no result finishes asynchronously, so wait for the no-data text.
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // With no match, no adapter is ever set on the list.
        assertNull(((RecyclerView) screen.findViewById(R.id.list)).getAdapter());
    }

    /** As SendActivity.callSearchActivity starts it. */
    private static SearchActivityNew search(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivityNew.class).putExtra("query", query);
        // setup() runs create, start and resume, so the search has begun when this returns.
        return Robolectric.buildActivity(SearchActivityNew.class, intent).setup().get();
    }

    private static void choose(int option) {
        // Idle first so the options dialog is built, and again after the click so its handler has
        // run.
        ShadowLooper.idleMainLooper();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(option), option, option);
        ShadowLooper.idleMainLooper();
    }

    /** What the search box offers under a typed prefix (the searchable's " ?" selection). */
    private static List<String> recentQueries(String typed) throws InterruptedException {
        // Same suggestion URI the search box queries, built from the provider's authority.
        Uri uri = Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> found = Collections.emptyList();
        // Up to 100 tries, 20 ms apart (about 2 s), until any row comes back.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(20);
            found = new ArrayList<>();
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[]{typed}, null)) {
                while (c.moveToNext()) {
                    found.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
                }
            }
        }
        // Empty when nothing showed up in all tries.
        return found;
    }
}
