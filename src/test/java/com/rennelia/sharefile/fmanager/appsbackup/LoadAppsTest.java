/*
 * Checks that the installed-app cache fills when the main screen starts and stays in step as apps
 * are installed, upgraded, removed and reinstalled. Each test installs packages through the
 * AppsOnPhone helpers, which setUp resets first. It then loads the cache, either by starting
 * MainActivity or by calling loadApps directly, and reads rows back through cache(). The cached
 * helper lists package names for one side, user or system, so tests can count duplicates as well
 * as check membership.
 */
package com.rennelia.sharefile.fmanager.appsbackup;

import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.app;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.cache;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.install;
import static com.rennelia.sharefile.fmanager.appsbackup.AppsOnPhone.loadApps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rennelia.sharefile.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadAppsTest {

    @Before
    public void setUp() throws Exception {
        // Resets the shared helper state before each test, so packages and cache rows from one
        // test do not carry into the next.
        AppsOnPhone.setUp();
    }

    /**
     * Packages of the cached installed apps, user or system, one entry per row.
     */
    private static List<String> cached(boolean system) {
        List<String> packages = new ArrayList<>();
        // Each row adds one entry, so a package cached twice appears twice; the frequency checks
        // below rely on that.
        for (AppInfo info : cache().fetchApps(system, true)) {
            packages.add(info.getPackageName());
        }
        return packages;
    }

    @Test
    public void startingTheAppCachesTheInstalledApps() throws Exception {
        File notes = install("com.example.notes", "Notes", 3, false);
        install("com.android.clock", "Clock", 1, true);

        // The cache fills after setup returns, so the test polls until both packages are present
        // before reading any details.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppsOnPhone.waitFor("the app cache", () -> cached(false).contains("com.example.notes")
                && cached(true).contains("com.android.clock"));

        // The stored details mirror what install was given: name, version 3, and the path and
        // length of the APK file it returned.
        AppInfo info = cache().getAppInfobyPackage("com.example.notes");
        assertEquals("Notes", info.getAppName());
        assertEquals(3, info.getAppVersion());
        assertEquals(notes.getPath(), info.getPath());
        assertEquals(notes.length(), info.getAppSize());
        assertEquals(1500000000003L, info.getAppInstalledDate());
        assertEquals("android.permission.INTERNET#android.permission.CAMERA", info.getPermissions().toString());
        assertNotNull(info.getAppIconBitmap());
        assertTrue(info.isApkInstalled());
        // Each package appears only on its own side: the user app is not among system apps, and
        // the system app is not among user apps.
        assertFalse(cached(true).contains("com.example.notes"));
        assertFalse(cached(false).contains("com.android.clock"));
    }

    @Test
    public void cacheFollowsAppsAddedUpdatedAndRemoved() throws Exception {
        install("com.example.notes", "Notes", 3, false);
        install("com.example.chat", "Chat", 1, false);
        // The first load caches Notes at version 3 and Chat.
        loadApps();

        // Between loads, Notes moves to version 4 with a new file, Chat is removed and Maps is
        // added. Loading twice checks that a repeated load adds no duplicates.
        File update = install("com.example.notes", "Notes", 4, false);
        shadowOf(app().getPackageManager()).removePackage("com.example.chat");
        install("com.example.maps", "Maps", 1, false);
        loadApps();
        loadApps();

        List<String> user = cached(false);
        // The upgraded package keeps a single user row, which now carries version 4 and the new
        // file's path.
        assertEquals(1, Collections.frequency(user, "com.example.notes"));
        AppInfo notes = cache().getAppInfobyPackage("com.example.notes");
        assertEquals(4, notes.getAppVersion());
        assertEquals(update.getPath(), notes.getPath());
        assertTrue(user.contains("com.example.maps"));
        assertFalse(user.contains("com.example.chat"));
        // A removed app keeps its name in the cache, for its backups.
        AppInfo chat = cache().getAppInfobyPackage("com.example.chat");
        assertEquals("Chat", chat.getAppName());
        assertFalse(chat.isApkInstalled());
        // Rows of one package by install state.
        assertEquals("Chat", cache().fetchAppListByPackageName("com.example.chat", false).get(0).getAppName());
        assertTrue(cache().fetchAppListByPackageName("com.example.chat", true).isEmpty());
        assertEquals(4, cache().fetchAppListByPackageName("com.example.notes", true).get(0).getAppVersion());
        // Only one installed row exists for Notes, so the upgrade replaced the version 3 row
        // instead of adding a second one beside it.
        assertEquals(1, cache().fetchAppListByPackageName("com.example.notes", true).size());

        // Back again in the same version: one installed row, no left-over removed one.
        install("com.example.chat", "Chat", 1, false);
        loadApps();
        assertTrue(cached(false).contains("com.example.chat"));
        assertEquals(1, Collections.frequency(cached(false), "com.example.chat"));
        // Chat was the only removed app, so once it is back no uninstalled rows remain at all.
        assertTrue(cache().fetchAppList(false).isEmpty());
    }
}
