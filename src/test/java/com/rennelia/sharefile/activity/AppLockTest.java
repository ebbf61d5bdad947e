/*
 * Drives the app lock through real screens under Robolectric. It covers setting a PIN and recovery
 * question from the main drawer switch, being sent to the PIN page when an activity returns to the
 * front, answering the recovery question after a forgotten PIN, changing the PIN, turning the lock
 * off from settings, and refusing bad entries. State passes between screens only through Prefs
 * string and boolean keys and the static BaseActivity.isMainMenuPassword flag. PINs are entered by
 * tapping keypad buttons found by their text. Each next screen is found by draining the intents
 * that the shadow activity recorded.
 */
package com.rennelia.sharefile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.share.activity.BaseActivity;
import com.app.share.util.Prefs;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app lock: PIN, recovery question, lock page on return, forgotten PIN, change and turn off. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * The Robolectric application, used as the context for every Prefs read and write and for
     * string resource lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The static lock flag is cleared by hand because a static field outlives a single test.
        TestHost.setUp();
        BaseActivity.isMainMenuPassword = false;
    }

    @Test
    public void drawerSwitchSetsPinAndRecoveryQuestionAndTurnsTheLockOn() {
        // With no PIN saved, tapping the switch leaves it unchecked and opens the PIN screen
        // instead. The switch is only seen checked after the PIN and question are saved and main
        // resumes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CompoundButton lockSwitch = main.get().findViewById(R.id.switchPassword);
        lockSwitch.performClick();
        assertFalse(lockSwitch.isChecked());
        ChangePasswordActivity change = start(ChangePasswordActivity.class, next(main.get(), ChangePasswordActivity.class));

        // The first four digits and Next only ask for confirmation. The second, matching entry
        // saves the PIN and finishes the screen.
        type(change, "1234");
        shadowOf(change).clickMenuItem(R.id.menu_next);
        assertEquals("Enter the same PIN again", text(change, R.id.tv_msg));
        type(change, "1234");
        shadowOf(change).clickMenuItem(R.id.menu_next);
        assertEquals("1234", pref("PREF_SAVE_PASSWORD"));
        assertTrue(change.isFinishing());

        // The question is typed with surrounding spaces and read back as First pet, while the
        // answer is read back exactly as typed.
        SetPassRecoveryActivity recovery = start(SetPassRecoveryActivity.class, next(change, SetPassRecoveryActivity.class));
        ((EditText) recovery.findViewById(R.id.etv_pin)).setText("  First pet ");
        ((EditText) recovery.findViewById(R.id.etv_pin_ans)).setText("Rex the dog");
        shadowOf(recovery).clickMenuItem(R.id.menu_next);
        assertEquals("First pet", pref("PREF_SECURITY_QUESTION"));
        assertEquals("Rex the dog", pref("PREF_SECURITY_ANSWER"));
        assertTrue(Prefs.getBooleanPref(context, "PREF_PASSWORD_RECOVERY_ENABLE", false));
        assertTrue(recovery.isFinishing());

        // A full pause-to-resume cycle makes main show the lock as on, which the checked switch
        // confirms.
        main.pause().stop().restart().start().resume();
        assertTrue(lockSwitch.isChecked());
        assertTrue(Prefs.getBooleanPref(context, "PREF_SHOW_PASSWORD", false));
    }

    @Test
    public void comingBackAsksForThePinAndOnlyTheRightOneLetsIn() {
        // lockWith seeds the preferences directly, so this test does not depend on the set-up
        // screens.
        lockWith("1234");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Launching with the lock on already starts the PIN page. startedNames drains those
        // intents, so next below finds the page started on resume.
        assertTrue(startedNames(main.get()).contains(PasswordPageActivity.class.getName()));

        main.pause().stop().restart().start().resume();
        PasswordPageActivity page = start(PasswordPageActivity.class, next(main.get(), PasswordPageActivity.class));
        // A wrong fourth digit raises wrong_pin at once, without pressing Next, and the page stays
        // open.
        type(page, "1235");
        assertEquals(context.getString(R.string.wrong_pin), String.valueOf(page.etPin.getError()));
        assertFalse(page.isFinishing());

        // Clear empties the entry so the right PIN is typed from scratch. That PIN finishes the
        // page and leaves the static flag false.
        find(page, "Clear").performClick();
        type(page, "1234");
        assertTrue(page.isFinishing());
        assertFalse(BaseActivity.isMainMenuPassword);
    }

    @Test
    public void forgottenPinTheRecoveryAnswerLetsInToChangeIt() {
        lockWith("1234");
        // Started directly, not through main; with the recovery keys seeded, the forgot button is
        // visible.
        PasswordPageActivity page = start(PasswordPageActivity.class, new Intent().setClassName(context, PasswordPageActivity.class.getName()));
        View forgot = page.findViewById(R.id.ibtn_forget_password);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        forgot.performClick();
        // Idling runs work posted by the click before the question text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("First pet", text(page, R.id.tv_msg_ans));

        EditText answer = page.findViewById(R.id.etv_pin_ans);
        // Each row pairs a typed answer with the name of the error string it must raise: empty,
        // three letters, and a wrong answer of passing length.
        String[][] refused = {{"", "enter_password_answer"}, {"Rex", "answer_minimum_characters"},
                {"Rover the cat", "wrong_answer"}};
        for (String[] entry : refused) {
            answer.setText(entry[0]);
            shadowOf(page).clickMenuItem(R.id.menu_next);
            assertEquals(string(entry[1]), String.valueOf(answer.getError()));
            assertFalse(page.isFinishing());
        }
        answer.setText("Rex the dog");
        shadowOf(page).clickMenuItem(R.id.menu_next);
        assertTrue(page.isFinishing());
        // A right answer finishes the page and opens the PIN change screen.
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changedPinIsKeptAndTheSettingsSwitchTurnsTheLockOff() {
        lockWith("1234");
        ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent(context, ChangePasswordActivity.class));
        type(change, "5678");
        shadowOf(change).clickMenuItem(R.id.menu_next);
        type(change, "5678");
        shadowOf(change).clickMenuItem(R.id.menu_next);
        // Confirming a new PIN while a question is saved brings up a dialog asking about the
        // recovery question. The negative button keeps the saved answer, and the screen finishes.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.change_recovery_quest), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(change.isFinishing());
        assertEquals("5678", pref("PREF_SAVE_PASSWORD"));
        assertEquals("Rex the dog", pref("PREF_SECURITY_ANSWER"));

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(context.getString(R.string.pass_protected), text(settings.get(), R.id.txt_protection_status));
        // One tap on the row turns the lock off, clearing the PIN and writing the show flag as
        // false.
        settings.get().findViewById(R.id.rl_pass_protect).performClick();
        assertEquals(context.getString(R.string.pass_not_protected), text(settings.get(), R.id.txt_protection_status));
        assertEquals("", pref("PREF_SAVE_PASSWORD"));
        // The default here is true, so the check passes only if false was actually stored.
        assertFalse(Prefs.getBooleanPref(context, "PREF_SHOW_PASSWORD", true));

        // Drains the intents from setup so the check below sees only those started on resume.
        startedNames(settings.get());
        settings.pause().stop().restart().start().resume();
        assertFalse(startedNames(settings.get()).contains(PasswordPageActivity.class.getName()));
    }

    @Test
    public void emptyShortAndMismatchedEntriesAreRefusedAndNothingIsSaved() {
        ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent(context, ChangePasswordActivity.class));
        EditText pin = change.findViewById(R.id.etv_pin);
        // Pressing Next with nothing typed gives please_enter_pin. Two digits give
        // password_minimum_characters.
        shadowOf(change).clickMenuItem(R.id.menu_next);
        assertEquals(string("please_enter_pin"), String.valueOf(pin.getError()));
        type(change, "12");
        shadowOf(change).clickMenuItem(R.id.menu_next);
        assertEquals(string("password_minimum_characters"), String.valueOf(pin.getError()));
        // Clear makes the next digits start from an empty entry rather than following the 12.
        find(change, "Clear").performClick();
        type(change, "1234");
        shadowOf(change).clickMenuItem(R.id.menu_next);
        type(change, "4321");
        shadowOf(change).clickMenuItem(R.id.menu_next);
        // The mismatch error lands on the same PIN field, the PIN stays unsaved and the screen
        // stays open.
        assertEquals(string("password_not_matched"), String.valueOf(pin.getError()));
        assertEquals("", pref("PREF_SAVE_PASSWORD"));
        assertFalse(change.isFinishing());

        SetPassRecoveryActivity recovery = start(SetPassRecoveryActivity.class, new Intent(context, SetPassRecoveryActivity.class));
        EditText question = recovery.findViewById(R.id.etv_pin);
        EditText answer = recovery.findViewById(R.id.etv_pin_ans);
        // Each row holds the question, the answer and the expected error name. "Pet " is refused
        // as too short despite its trailing space, and three spaces count as no answer.
        String[][] refused = {{"", "", "enter_password_question"}, {"Pet ", "", "question_minimum_characters"},
                {"First pet", "   ", "enter_password_answer"}, {"First pet", "Rex", "answer_minimum_characters"}};
        for (String[] entry : refused) {
            question.setText(entry[0]);
            answer.setText(entry[1]);
            shadowOf(recovery).clickMenuItem(R.id.menu_next);
            // Question errors are read from the question field and all others from the answer
            // field, chosen by the error name's prefix.
            EditText wrong = entry[2].startsWith("enter_password_q") || entry[2].startsWith("question") ? question : answer;
            assertEquals(string(entry[2]), String.valueOf(wrong.getError()));
        }
        assertFalse(recovery.isFinishing());
        assertEquals("", pref("PREF_SECURITY_QUESTION"));
        assertFalse(Prefs.getBooleanPref(context, "PREF_PASSWORD_RECOVERY_ENABLE", false));
    }

    /** A PIN, its recovery question and the lock turned on, as the set-up job leaves them. */
    private void lockWith(String pin) {
        // Writes the same five keys and values that the first test shows the set-up screens
        // saving.
        Prefs.setStringPref(context, "PREF_SAVE_PASSWORD", pin);
        Prefs.setBooleanPref(context, "PREF_SHOW_PASSWORD", true);
        Prefs.setStringPref(context, "PREF_SECURITY_QUESTION", "First pet");
        Prefs.setStringPref(context, "PREF_SECURITY_ANSWER", "Rex the dog");
        Prefs.setBooleanPref(context, "PREF_PASSWORD_RECOVERY_ENABLE", true);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Creates, starts and resumes the activity with the given intent and returns it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next intent the activity started for the given screen, skipping any other. */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent;
        // Intents for other screens are consumed and dropped. If none matches, the test fails
        // naming the missing screen.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** The screens the activity started since last asked. */
    private static java.util.List<String> startedNames(Activity activity) {
        java.util.List<String> names = new java.util.ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Implicit intents carry no component, so their action is recorded instead.
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** Taps the keypad keys of the digits. */
    private static void type(Activity activity, String digits) {
        // Each character is clicked as the button whose text equals it.
        for (char digit : digits.toCharArray()) {
            find(activity, String.valueOf(digit)).performClick();
        }
    }

    private static View find(Activity activity, String label) {
        // Searches from the decor view so keys anywhere in the window are found, and a missing key
        // fails with its label.
        View key = find(activity.getWindow().getDecorView(), label);
        if (key == null) {
            throw new AssertionError("no key " + label);
        }
        return key;
    }

    private static View find(View view, String label) {
        // Searches depth-first, so the first Button in child order whose text matches exactly is
        // returned.
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String pref(String key) {
        // Missing keys read as an empty string, which is what the tests compare against when
        // nothing was saved.
        return Prefs.getStringPref(context, key, "");
    }

    private String string(String name) {
        // Resolves a string resource by name, so the tables of refused entries can hold names
        // instead of ids.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
