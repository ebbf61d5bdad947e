/*
 * Tests the FireBase entry activity and the screens it leads to. Each push extra, type1 through
 * type7, must be routed to its target: a service plus the terms screen, a view intent, an in-app
 * prompt, or a hop through the terms screen and MainActivity to whatever action MainActivity
 * starts. A second test walks first run from accepting the terms through the GET_ACCOUNTS
 * permission gate. setUp grants the other permissions and marks the profile as set up, so only the
 * gate under test can stop the flow.
 */
package com.rennelia.sharefile.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rennelia.sharefile.Steps.next;
import static com.rennelia.sharefile.Steps.target;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.Steps;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.activity.MainActivity;
import com.rennelia.sharefile.activity.TermsPolicyActivity;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.pnd.mediatracker.MediaTracker;

/** Issue 14: the older entry screen FireBase, its push extras, and the terms screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class FireBaseTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE);
        AppPreference.getInstance(app).addProfileSetupStatus(true);
    }

    private Activity push(String type, String value) {
        // The extra's key is the push type and its value is the payload. setup runs create, start
        // and resume, so the routing has happened by the time it returns.
        return Robolectric.buildActivity(FireBase.class, new Intent(app, FireBase.class).putExtra(type, value)).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void eachPushExtraIsRoutedAsTheCodeSays() {
        // Even with the terms accepted, type1 starts a service and then the terms screen, with an
        // empty "key" extra.
        AppPreference.getInstance(app).setKeyTermsAccepted(true);
        push("type1", "1");
        assertEquals(MediaTracker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent terms = next();
        assertEquals(TermsPolicyActivity.class.getName(), target(terms));
        assertEquals("", terms.getStringExtra("key"));

        // type2 opens its value as the data of a view intent and finishes the FireBase activity.
        Activity link = push("type2", "https://publisher.example/news");
        Intent view = next();
        assertEquals("https://publisher.example/news", view.getDataString());
        assertTrue(link.isFinishing());

        push("type3", "Version 2 is out: try the new cleaner");
        // type3 starts InAppPrompt carrying the text. The prompt is built from that intent, and
        // its OK button must finish it.
        Activity prompt = Robolectric.buildActivity(InAppPrompt.class, next()).setup().get();
        assertEquals("Version 2 is out: try the new cleaner", Steps.text(prompt, R.id.txt_prompt));
        Steps.idle();
        Steps.showsWhole((ViewGroup) prompt.findViewById(R.id.btn_prompt_ok).getParent());
        prompt.findViewById(R.id.btn_prompt_ok).performClick();
        assertTrue(prompt.isFinishing());

        // Each row holds a push type, the action of the intent MainActivity then starts, and a
        // data prefix. A null action (type7) means MainActivity starts nothing more, and a null
        // prefix means the data is not checked.
        String[][] keys = {{"type4", Intent.ACTION_CHOOSER, null}, {"type5", Intent.ACTION_VIEW, "market://details"},
                {"type6", Intent.ACTION_VIEW, "market://search"}, {"type7", null, null}};
        for (String[] key : keys) {
            push(key[0], "1");
            Robolectric.buildActivity(TermsPolicyActivity.class, next()).setup();
            // Advancing the main looper by three seconds runs any work the terms screen posted
            // with a delay up to that length, before the MainActivity intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent main = next();
            // MainActivity receives the push type under KEY_NEW_OPEN and acts on it during its own
            // setup.
            assertEquals(key[0], main.getStringExtra(MainActivity.KEY_NEW_OPEN));
            Robolectric.buildActivity(MainActivity.class, main).setup();
            Intent shortcut = next();
            if (key[1] == null) {
                assertNull(key[0], shortcut);
            } else {
                assertEquals(key[0], key[1], shortcut.getAction());
                // The null check short-circuits, so rows with no prefix, such as type4's chooser,
                // never read the data string.
                assertTrue(key[0], key[2] == null || shortcut.getDataString().startsWith(key[2]));
            }
        }
    }

    @Test
    public void firstRunAcceptsTermsThenPassesThePermissionGate() {
        TermsPolicyActivity terms = Robolectric.buildActivity(TermsPolicyActivity.class).setup().get();
        // btn_start both stores the acceptance and starts FireBase, which acts as the permission
        // gate.
        terms.findViewById(R.id.btn_start).performClick();
        assertTrue(AppPreference.getInstance(app).getKeyTermsAccepted());
        Intent gate = next();
        assertEquals(FireBase.class.getName(), target(gate));

        // With GET_ACCOUNTS denied, FireBase must request it while it is being set up.
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        Activity fireBase = Robolectric.buildActivity(FireBase.class, gate).setup().get();
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(fireBase).getLastRequestedPermission().requestedPermissions[0]);
        // Consumed so that the later next() calls see the settings and terms intents instead.
        next(); // the system's permission prompt
        // Request code 100 with result -1, which is PackageManager.PERMISSION_DENIED, stands for
        // the user's refusal, and FireBase answers it with a dialog.
        fireBase.onRequestPermissionsResult(100, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{-1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings intent is read only after the main looper runs the work queued by the
        // dialog's positive button.
        Steps.idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, target(next()));

        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Result 0, which is PERMISSION_GRANTED, with the permission now actually granted, lets
        // FireBase move on to the terms screen.
        fireBase.onRequestPermissionsResult(100, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{0});
        assertEquals(TermsPolicyActivity.class.getName(), target(next()));
    }
}
