/*
 * Checks that the cache cleaner screen adds up this app's internal and external cache, shows the
 * total and stores it in AppPreference, then empties the cache when the clean button is pressed.
 * Both size checks poll the label, because it updates after setup and after the click return.
 */
package com.rennelia.sharefile.cachecleaner;

import static com.rennelia.sharefile.Steps.resetSingletons;
import static com.rennelia.sharefile.Steps.waitUntil;
import static com.rennelia.sharefile.Steps.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CleanerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CleanerActivity screen;

    @Test
    public void showsThisAppsCacheAndClearsIt() throws Exception {
        resetSingletons(AppPreference.class);
        // The three files add up to 1024 + 1024 + 2048 = 4096 bytes, which is shown as "4 KB". The
        // nested thumbs file makes sure subfolders are counted.
        write(new File(app.getCacheDir(), "thumbs/a.bin"), 1024);
        write(new File(app.getCacheDir(), "b.bin"), 1024);
        write(new File(app.getExternalCacheDir(), "c.bin"), 2048);

        screen = Robolectric.buildActivity(CleanerActivity.class).setup().get();
        TextView size = screen.findViewById(R.id.txt_cache_size);
        waitUntil(() -> size.getText().toString().equals("4 KB"));
        assertEquals("4 KB", AppPreference.getInstance(app).getCacheSize());

        screen.findViewById(R.id.btn_cache_clean).performClick();
        waitUntil(() -> size.getText().toString().equals("0 B"));
        assertEquals("0 B", AppPreference.getInstance(app).getCacheSize());
        // The internal cache is left with no entries, including the thumbs folder, while the
        // external cache directory itself must still exist.
        assertEquals(0, app.getCacheDir().list().length);
        assertTrue(app.getExternalCacheDir().isDirectory());
    }
}
