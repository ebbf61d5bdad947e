package com.rennelia.sharefile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import standin.StorePageServer;
import standin.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (not one of the tests; run with `mvn -B -q test -Pstart`, see the README): starts the
 * app in Robolectric from the manifest's launcher and goes on as a first-time user would (Start on
 * the splash, the launch screen, the dashboard, the profile it asks for first, back to the
 * dashboard). With -Dscreen=NAME it then opens that screen from its dashboard or drawer entry; NAME
 * is the screen's class name (SettingsActivity) or the entry's id (layoutSettings). Each screen
 * reached has its visible texts printed and a PNG saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /** Dashboard and drawer entries the start can open by name. */
    private static final String[] ENTRIES = {"btn_send", "btn_receive", "layoutHistory", "layoutRecieved",
            "layoutJunk", "layoutPhoto", "layoutPending", "layoutBatch", "layoutAppBackUp", "header_layout",
            "layoutSettings", "layoutPasswordRecovery"};

    private Application app;
    private int shots;

    /**
     * The host as the app expects it: TestHost's phone, the two phones of a transfer meeting on
     * loopback, and the store pages and update server served on loopback from the stand-ins'
     * catalogue. The hotspot shadow comes by itself from robolectric.properties.
     */
    private void hostSettings() throws IOException {
        TestHost.setUp();
        System.setProperty("sharefile.loopback", "true");
        File catalogue = new File("stubs/standin/store-catalogue.txt");
        System.setProperty("sharefile.store_page", StorePageServer.baseUrl(StorePageServer.start(catalogue, 0)));
        System.setProperty("sharefile.update_server", UpdateServer.url(UpdateServer.start(catalogue, 0)));
    }

    /** The phone's disk, for the dashboard's storage tile: the figures of this machine's disk. */
    private static void disk() {
        File storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (storage.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
    }

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        hostSettings();
        disk();
        File screens = new File("target/screens");
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = build(launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));   // the logo fades in, then Start shows
        show(splash);
        click(splash, "layoutStart");
        open(next());                        // the launch screen, which goes on to the dashboard
        Activity main = open(next());
        Intent profileIntent = next();
        if (profileIntent != null) {         // first run: the profile is asked for first
            Activity profile = open(profileIntent);
            ((EditText) find(profile, "et_name")).setText("Robin");
            click(profile, "avatar_2");
            show(profile);
            click(profile, "btn_save");
            shadowOf(main).receiveResult(profileIntent, shadowOf(profile).getResultCode(), null);
            show(main);
        }

        String screen = System.getProperty("screen", "");
        if (screen.length() > 0) {
            openScreen(main, screen);
        }
    }

    private void openScreen(Activity main, String screen) throws Exception {
        List<String> names = new ArrayList<>();
        for (String entry : ENTRIES) {
            shadowOf(app).clearNextStartedActivities();
            click(main, entry);
            Intent intent = next();
            if (intent == null || intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getShortClassName();
            name = name.substring(name.lastIndexOf('.') + 1);
            if (screen.equalsIgnoreCase(name) || screen.equalsIgnoreCase(entry)) {
                open(intent);
                return;
            }
            names.add(name + " (" + entry + ")");
        }
        System.out.println("No screen \"" + screen + "\". Screens: " + names);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private View find(Activity activity, String id) {
        return activity.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private void click(Activity activity, String id) {
        find(activity, id).performClick();
        settle();
    }

    /** Builds the activity the intent names, as the system would start it. */
    private Activity build(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Activity open(Intent intent) throws Exception {
        Activity activity = build(intent);
        show(activity);
        return activity;
    }

    /** Lets background work land, then prints the visible texts and saves the PNG. */
    private void show(Activity activity) throws Exception {
        settle();
        View decor = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        printTexts(decor);
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + png.getPath());
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + shown.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
