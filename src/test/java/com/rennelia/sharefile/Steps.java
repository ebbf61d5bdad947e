package com.rennelia.sharefile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rennelia.sharefile.fmanager.appsbackup.AppCacheDBHelper;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Steps shared by the tests that walk through the app's screens. */
public final class Steps {

    private Steps() {
    }

    /** TestHost, with the singletons that would outlive a test (preferences, apps cache) dropped. */
    public static void setUp() throws Exception {
        TestHost.setUp();
        for (Class<?> c : new Class<?>[]{AppPreference.class, AppCacheDBHelper.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String target(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /** Builds the activity the app started last, with the intent it was given. */
    public static Activity follow() throws Exception {
        Intent intent = next();
        Class<? extends Activity> c = Class.forName(target(intent)).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and background tasks run until done answers true (at most 5 s). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            idle();
            Thread.sleep(50);
        }
    }
}
