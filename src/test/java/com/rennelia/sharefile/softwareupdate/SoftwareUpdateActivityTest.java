/*
 * Drives the software-update screen end to end. Two installed apps are seeded as having pending
 * updates, and the screen is opened with an "Update Found" extra. The test then checks its list,
 * its search filter, and what happens on return from the store page. returnFromStore follows a row
 * tap into DownLoadAppDetails, checks that it opens the store listing for that package, optionally
 * installs a higher version meanwhile, and feeds the results back to both activities. The pending
 * list must keep the app that was not updated and drop the one whose version rose.
 */
package com.rennelia.sharefile.softwareupdate;

import static com.rennelia.sharefile.Steps.install;
import static com.rennelia.sharefile.Steps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.notification.NotificationPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationPreference preference = new NotificationPreference(app);
    /**
     * Assigned by the test method before any helper runs; rows and returnFromStore read their
     * views from it.
     */
    private SoftwareUpdateActivity screen;

    @Test
    public void pendingAppsAreListedSearchedAndLeaveOnceUpdatedInTheStore() throws Exception {
        // Both apps start at version 1.0 with 100; the later install of 1.1 with 200 is what
        // stands for an update done in the store.
        install("com.example.notes", "Notes", "1.0", 100, 0);
        install("com.example.maps", "Maps", "1.0", 100, 0);
        preference.setUpdateApps(new ArrayList<>(Arrays.asList("com.example.notes", "com.example.maps")));
        screen = Robolectric.buildActivity(SoftwareUpdateActivity.class,
                new Intent(app, SoftwareUpdateActivity.class).putExtra("_data", "Update Found")).setup().get();
        // Rows follow the stored list order, Notes then Maps.
        assertEquals(Arrays.asList("Notes", "Maps"), rows());

        EditText search = screen.findViewById(R.id.edt_search);
        search.setText("ma");
        // The filtered rows are awaited rather than read straight after setText; "ma" leaves only
        // Maps, and clearing the text brings both rows back.
        waitUntil(() -> rows().equals(Arrays.asList("Maps")));
        search.setText("");
        waitUntil(() -> rows().equals(Arrays.asList("Notes", "Maps")));

        // Maps: the user looks at its store page and comes back without updating.
        returnFromStore(1, false);
        // Returning without an update must leave both rows in place.
        assertEquals(Arrays.asList("Notes", "Maps"), rows());
        // Notes: updated in the store meanwhile.
        returnFromStore(0, true);
        // Notes now has a higher installed version, so it leaves both the stored list and the
        // screen, while Maps stays.
        assertEquals(Arrays.asList("com.example.maps"), preference.getUpdateApps());
        assertEquals(Arrays.asList("Maps"), rows());
    }

    /**
     * Taps a row, follows it to the store page and back to the list, the app updated there or not.
     */
    private void returnFromStore(int row, boolean updated) throws IOException {
        ListView list = screen.findViewById(R.id.list_updates);
        // Builds the row's view fresh from the adapter and clicks its click area as a tap would;
        // the shadow records the activity started for a result.
        list.getAdapter().getView(row, null, list).findViewById(R.id.holeLayoutClick).performClick();
        ShadowActivity.IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
        // The screen must start the details page with request code 74; the details intent is
        // reused later when its result is fed back.
        assertEquals(74, details.requestCode);
        String packageName = details.intent.getStringExtra("PackageName");

        // The details activity is built from the captured intent, as the system would start it.
        Activity downLoad = Robolectric.buildActivity(DownLoadAppDetails.class, details.intent).setup().get();
        ShadowActivity.IntentForResult store = shadowOf(downLoad).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        // The store intent's data must end in id=<package>, which ties the store page to the
        // tapped row.
        assertTrue(store.intent.getDataString().endsWith("id=" + packageName));
        if (updated) {
            install(packageName, packageName, "1.1", 200, 0);
        }
        // The store answers RESULT_CANCELED in both cases, so whether the app was updated can only
        // show through its installed version, not through this result code.
        shadowOf(downLoad).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertTrue(downLoad.isFinishing());
        // Whatever result code DownLoadAppDetails set before finishing is passed on to the screen,
        // under the request it started.
        shadowOf(screen).receiveResult(details.intent, shadowOf(downLoad).getResultCode(), null);
    }

    private List<String> rows() {
        ListView list = screen.findViewById(R.id.list_updates);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row's view is rebuilt from the adapter, so the names reflect the adapter's
            // current data, filtered or not.
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.listViewAppDisplay)).getText().toString());
        }
        return names;
    }
}
