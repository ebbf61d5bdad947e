/*
 * Drives the batch uninstall screen through Robolectric. It installs three user apps and one
 * system app on the shadow package manager, then checks that the screen lists only the user apps,
 * in alphabetical order, and stores their count in AppPreference. It ticks two tiles and answers
 * each uninstall prompt the screen starts, confirming one and cancelling the other. The helpers
 * read the laid-out grid rows, wait for the count label, and play the user's reply to each delete
 * intent.
 */
package com.rennelia.sharefile.batchuninstaller;

import static com.rennelia.sharefile.Steps.install;
import static com.rennelia.sharefile.Steps.layOut;
import static com.rennelia.sharefile.Steps.resetSingletons;
import static com.rennelia.sharefile.Steps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatchUninstallerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BatchUninstaller screen;

    @Test
    public void uninstallsTheTickedUserAppsOneAfterAnother() throws Exception {
        // Reset first, so the stored batch count asserted below comes from this run.
        resetSingletons(AppPreference.class);
        install("com.example.notes", "Notes", "1.0", 0, 0);
        install("com.example.maps", "Maps", "1.0", 0, 0);
        install("com.example.weather", "Weather", "1.0", 0, 0);
        // The system flag is what keeps Dialer out of the list: four packages are installed but
        // three are expected.
        install("com.example.dialer", "Dialer", "1.0", 0, ApplicationInfo.FLAG_SYSTEM);

        // The list fills in after setup returns, so the test polls the count label before it reads
        // any rows.
        screen = Robolectric.buildActivity(BatchUninstaller.class).setup().get();
        waitForCount("3 installed apps");
        assertEquals(Arrays.asList("Maps", "Notes", "Weather"), rows());
        assertEquals(3, AppPreference.getInstance(app).getBatchCount());

        // With nothing ticked, the button may only show a toast, and no uninstall prompt may be
        // started.
        screen.findViewById(R.id.btn_uninstall).performClick();
        assertEquals(app.getString(R.string.batch_select_apps), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // Children 0 and 1 are Maps and Notes, given the alphabetical order checked above.
        grid().getChildAt(0).performClick();
        grid().getChildAt(1).performClick();
        screen.findViewById(R.id.btn_uninstall).performClick();
        // Prompts are answered in tick order, one after another: Maps is confirmed and Notes is
        // cancelled, and Weather was never ticked.
        answerUninstall("com.example.maps", true);
        answerUninstall("com.example.notes", false);

        // Only the confirmed Maps disappears, so the count drops from 3 to 2 in both the label and
        // the preference.
        waitForCount("2 installed apps");
        assertEquals(Arrays.asList("Notes", "Weather"), rows());
        assertEquals(2, AppPreference.getInstance(app).getBatchCount());
    }

    /** The system's uninstall prompt for the package, which the user confirms or cancels. */
    private void answerUninstall(String packageName, boolean confirmed) {
        // If the screen started no prompt, request is null and the test fails on the next line.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
        assertEquals("package:" + packageName, request.intent.getDataString());
        if (confirmed) {
            // The package is removed before the result arrives, so the screen's handling of
            // RESULT_OK already sees it gone.
            shadowOf(app.getPackageManager()).deletePackage(packageName);
        }
        // The result is delivered for the same intent, and a cancel leaves the package installed.
        shadowOf(screen).receiveResult(request.intent, confirmed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    private RecyclerView grid() {
        // A RecyclerView only has child views after a layout pass, and both rows() and the tile
        // clicks read them with getChildAt.
        return layOut((RecyclerView) screen.findViewById(R.id.batch_app_list));
    }

    private void waitForCount(String count) throws InterruptedException {
        TextView view = screen.findViewById(R.id.txt_app_count);
        // The label must match exactly, for example "3 installed apps".
        waitUntil(() -> view.getText().toString().equals(count));
    }

    private List<String> rows() {
        RecyclerView list = grid();
        List<String> names = new ArrayList<>();
        // Only attached children are read, so the result is the rows currently laid out in the
        // grid.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_app_name)).getText().toString());
        }
        return names;
    }
}
