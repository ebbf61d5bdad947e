package com.rennelia.sharefile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;
import androidx.appcompat.widget.SearchView;
import com.rennelia.sharefile.provider.MySuggestionProvider;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;
import java.lang.reflect.Method;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.Steps;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.adapter.Pager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The Send screen as MainActivity opens it: files put on the phone's storage show in its tabs,
 * ticking them fills the selection that the send button hands on, and the count follows. Also the
 * storage picker (ChangeStorage), the other host of the Files browser.
 */
@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {

    private File root;
    private ActivityController<SendActivity> controller;

    @Before
    public void setUp() {
        TestHost.setUp();
        root = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() {
        SendActivity.showHidden = true;
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private File put(String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** Starts the screen as MainActivity does: plain from the send buttons, with "directory" from the SD-card button. */
    private SendActivity open(String directory) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendActivity.class);
        if (directory != null) {
            intent.putExtra("directory", directory);
        }
        controller = Robolectric.buildActivity(SendActivity.class, intent).setup();
        return controller.get();
    }

    /** Lets the main looper and the background loaders run until the screen shows what is asked. */
    private static void await(BooleanSupplier shown) {
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("the screen did not show it in time", shown.getAsBoolean());
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens a tab as a user does and returns its page. */
    private View tab(SendActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(position).select();
        settle();
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((Pager) pager.getAdapter()).getItem(position).getView();
    }

    /** The list shown last inside a page (Images and Video swap their lists in a container). */
    private static RecyclerView list(View page) {
        List<RecyclerView> found = new ArrayList<>();
        collect(page, found);
        return found.get(found.size() - 1);
    }

    private static void collect(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The names of the rows a list shows, each with the folder count where there is one. */
    private static List<String> rows(View page) {
        RecyclerView list = list(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.txt_medianame);
            TextView count = row.findViewById(R.id.totalcount);
            names.add(name != null ? name.getText() + (count != null ? " " + count.getText() : "")
                    : ((TextView) row.findViewById(R.id.txt_filename)).getText().toString());
        }
        return names;
    }

    private static View row(View page, String name) {
        RecyclerView list = list(page);
        return list.findViewHolderForAdapterPosition(rows(page).indexOf(name)).itemView;
    }

    private static void tap(View page, String name) {
        row(page, name).performClick();
        settle();
    }

    private static boolean ticked(View page, String name) {
        return row(page, name).findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility() == View.VISIBLE;
    }

    /** What the send button hands to the transfer: SendActivity's list of chosen files. */
    @SuppressWarnings("unchecked")
    private static List<File> selection(SendActivity activity) throws Exception {
        Field files = SendActivity.class.getDeclaredField("files");
        files.setAccessible(true);
        return (List<File>) files.get(activity);
    }

    private static String count(Activity activity) {
        View bar = activity.findViewById(R.id.ll_send);
        return bar.getVisibility() == View.VISIBLE ? ((TextView) activity.findViewById(R.id.txt_count)).getText().toString() : "hidden";
    }

    @Test
    public void imagesTabShowsFoldersAndTheImagesOfOneToTick() throws Exception {
        File a = put("DCIM/Camera/a.jpg");
        File b = put("DCIM/Camera/b.jpg");
        put("Pictures/Shots/c.png");
        SendActivity activity = open(null);
        View images = tab(activity, 2);
        await(() -> rows(images).size() == 3);

        images.findViewById(R.id.btn_folder).performClick();
        await(() -> rows(images).containsAll(Arrays.asList("Camera (2)", "Shots (1)")) && rows(images).size() == 2);
        tap(images, "Camera (2)");
        await(() -> rows(images).size() == 2 && rows(images).containsAll(Arrays.asList("a.jpg", "b.jpg")));
        // A long press opens the tile's options and ticks nothing.
        Steps.longPress(row(images, "a.jpg"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(Arrays.asList(), selection(activity));

        tap(images, "a.jpg");
        tap(images, "b.jpg");
        assertEquals(Arrays.asList(a, b), selection(activity));
        assertEquals("2", count(activity));
        tap(images, "a.jpg");
        assertEquals(Arrays.asList(b), selection(activity));
        assertEquals("1", count(activity));
        assertFalse(ticked(images, "a.jpg"));
        assertTrue(ticked(images, "b.jpg"));

        // Back first drops the selection, then leaves the folder for the folder grid.
        activity.onBackPressed();
        assertEquals("hidden", count(activity));
        activity.onBackPressed();
        settle();
        assertTrue(rows(images).contains("Camera (2)"));
        // The toolbar's folder view, chosen inside an open folder, lands on the folders.
        tap(images, "Camera (2)");
        await(() -> rows(images).size() == 2 && rows(images).contains("a.jpg"));
        shadowOf(activity).clickMenuItem(R.id.folder_view);
        await(() -> rows(images).contains("Camera (2)"));
        // Back from a folder, then the toolbar's gallery view shows all images again.
        tap(images, "Camera (2)");
        await(() -> rows(images).contains("a.jpg"));
        activity.onBackPressed();
        settle();
        shadowOf(activity).clickMenuItem(R.id.gallery_view);
        await(() -> rows(images).size() == 3);
    }

    @Test
    public void videoTabShowsAllVideosAndTheVideosOfOneFolder() throws Exception {
        put("Movies/trip.mp4");
        File clip = put("DCIM/Camera/clip.mp4");
        SendActivity activity = open(null);
        View videos = tab(activity, 3);
        await(() -> rows(videos).size() == 2 && rows(videos).containsAll(Arrays.asList("trip.mp4", "clip.mp4")));

        shadowOf(activity).clickMenuItem(R.id.folder_view);
        await(() -> rows(videos).size() == 2 && rows(videos).containsAll(Arrays.asList("Movies (1)", "Camera (1)")));
        tap(videos, "Camera (1)");
        await(() -> rows(videos).equals(Arrays.asList("clip.mp4")));
        tap(videos, "clip.mp4");
        assertEquals(Arrays.asList(clip), selection(activity));
        assertTrue(ticked(videos, "clip.mp4"));
        // The toolbar switches from the open folder to all videos, and back to the folders.
        shadowOf(activity).clickMenuItem(R.id.gallery_view);
        await(() -> rows(videos).size() == 2 && rows(videos).contains("trip.mp4"));
        shadowOf(activity).clickMenuItem(R.id.folder_view);
        await(() -> rows(videos).contains("Movies (1)"));
        // The folder holding a ticked video is ticked, until Cancel.
        assertTrue(ticked(videos, "Camera (1)"));
        activity.findViewById(R.id.btn_cancel).performClick();
        settle();
        assertFalse(ticked(videos, "Camera (1)"));
        // Back from a folder, then the toolbar's gallery view shows all videos again.
        tap(videos, "Camera (1)");
        await(() -> rows(videos).equals(Arrays.asList("clip.mp4")));
        activity.onBackPressed();
        settle();
        shadowOf(activity).clickMenuItem(R.id.gallery_view);
        await(() -> rows(videos).contains("trip.mp4"));
    }

    @Test
    public void musicAndDocsTabsListTheirKindsToTick() throws Exception {
        File song = put("Music/song.mp3");
        File tune = put("Music/tune.m4a");
        File report = put("Documents/report.pdf");
        put("Documents/letter.docx");
        put("Documents/budget.xlsx");
        put("Documents/talk.pptx");
        put("Download/notes.txt");
        SendActivity activity = open(null);
        View music = tab(activity, 4);
        await(() -> rows(music).size() == 2);
        assertTrue(rows(music).containsAll(Arrays.asList("song.mp3", "tune.m4a")));
        View docs = tab(activity, 5);
        await(() -> rows(docs).size() == 4);
        // Sorted by title; plain text is not a document of this tab (TextFragment's kind).
        assertEquals(Arrays.asList("budget.xlsx", "letter.docx", "report.pdf", "talk.pptx"), rows(docs));

        tap(docs, "report.pdf");
        tab(activity, 4);
        tap(music, "song.mp3");
        assertEquals(Arrays.asList(report, song), selection(activity));
        assertEquals("2", count(activity));
        // A file gone since the list was made cannot be ticked.
        tune.delete();
        tap(music, "tune.m4a");
        assertEquals(activity.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(report, song), selection(activity));
        assertFalse(ticked(music, "tune.m4a"));
        // Cancel empties the selection and every tab drops its marks.
        activity.findViewById(R.id.btn_cancel).performClick();
        settle();
        assertEquals(Arrays.asList(), selection(activity));
        assertFalse(ticked(music, "song.mp3"));
        assertFalse(ticked(docs, "report.pdf"));
        // A file ticked on the Files tab shows ticked on the Docs tab.
        View files = tab(activity, 0);
        tap(files, "Documents");
        tap(files, "report.pdf");
        tab(activity, 5);
        // The send bar now takes room at the bottom: all rows are laid out to be read.
        Steps.layOut(list(docs));
        assertTrue(ticked(docs, "report.pdf"));
    }

    @Test
    public void filesTabBrowsesFromTheGivenDirectoryOpensFoldersGoesUpAndTicks() throws Exception {
        File card = new File(root, "card");
        File photo = put("card/Trip/photo.jpg");
        File notes = put("card/Trip/notes.txt");
        put("card/Trip/.thumbs");
        put("card/readme.txt");
        SendActivity.showHidden = false;
        SendActivity activity = open(card.getPath());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        View files = ((Pager) pager.getAdapter()).getItem(0).getView();
        assertEquals(Arrays.asList("Trip", "readme.txt"), rows(files));
        assertFalse(upShown(activity));

        tap(files, "Trip");
        assertEquals(Arrays.asList("notes.txt", "photo.jpg"), rows(files));
        assertTrue(upShown(activity));
        tap(files, "photo.jpg");
        tap(files, "notes.txt");
        assertEquals(Arrays.asList(photo, notes), selection(activity));
        assertEquals("2", count(activity));
        assertTrue(ticked(files, "photo.jpg"));
        activity.findViewById(R.id.btn_cancel).performClick();
        settle();
        assertEquals(Arrays.asList(), selection(activity));
        assertFalse(ticked(files, "photo.jpg"));

        shadowOf(activity).clickMenuItem(R.id.menu_navigate_up);
        settle();
        assertEquals(Arrays.asList("Trip", "readme.txt"), rows(files));
        assertFalse(upShown(activity));
        // Going up at the root stays there.
        shadowOf(activity).clickMenuItem(R.id.menu_navigate_up);
        assertEquals(Arrays.asList("Trip", "readme.txt"), rows(files));
    }

    private static boolean upShown(SendActivity activity) {
        settle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_navigate_up).isVisible();
    }

    @Test
    public void emptyFolderAndEmptyPhoneSayNothingIsThere() throws Exception {
        new File(root, "card/Empty").mkdirs();
        SendActivity activity = open(new File(root, "card").getPath());
        View files = ((Pager) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(0).getView();
        tap(files, "Empty");
        assertEquals(Arrays.asList(), rows(files));
        assertEquals(View.VISIBLE, files.findViewById(R.id.txt_nodata).getVisibility());

        for (int page = 2; page <= 5; page++) {
            View tab = tab(activity, page);
            await(() -> nothingFound(tab));
            assertEquals(0, list(tab).getAdapter().getItemCount());
        }
        for (int page = 2; page <= 3; page++) {
            View tab = tab(activity, page);
            tab.findViewById(R.id.btn_folder).performClick();
            await(() -> nothingFound(tab));
        }
    }

    private static boolean nothingFound(View page) {
        View shown = (View) list(page).getParent();
        return shown.findViewById(R.id.txt_nodata).getVisibility() == View.VISIBLE
                && shown.findViewById(R.id.progressBar).getVisibility() == View.GONE;
    }

    @Test
    public void storagePickerBrowsesFoldersOnlyAndReturnsTheOneShown() throws Exception {
        put("Trip/photo.jpg");
        new File(root, "Trip/Day1").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeStorage.class)
                .putExtra("directory", root.getAbsolutePath());
        ActivityController<ChangeStorage> picker = Robolectric.buildActivity(ChangeStorage.class, intent).setup();
        View page = picker.get().findViewById(R.id.fragment_container);
        tap(page, "Trip");
        assertEquals(Arrays.asList("Day1"), rows(page));
        // Back goes up while below the starting folder.
        picker.get().getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertTrue(rows(page).contains("Trip"));
        assertFalse(picker.get().isFinishing());
        tap(page, "Trip");
        tap(page, "Day1");
        picker.get().findViewById(R.id.btn_setpath).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        assertEquals(new File(root, "Trip/Day1").getAbsolutePath(),
                shadowOf(picker.get()).getResultIntent().getStringExtra("path"));
    }

    /** Reads the Send screen's searchable from its manifest entry, as the phone's search service does. */
    @Implements(SearchManager.class)
    public static class SearchableFromManifest {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            PackageManager pm = context.getPackageManager();
            ActivityInfo info = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
            Method read = SearchableInfo.class.getDeclaredMethod("getActivityMetaData",
                    Context.class, XmlPullParser.class, ComponentName.class);
            read.setAccessible(true);
            return (SearchableInfo) read.invoke(null, context, info.loadXmlMetaData(pm, "android.app.searchable"), component);
        }
    }

    private static List<String> suggestions(SearchView box) {
        List<String> shown = new ArrayList<>();
        Cursor cursor = box.getSuggestionsAdapter().getCursor();
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            shown.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        return shown;
    }

    /** The query handed to the search results screen, the last screen started. */
    private static String searchOpened(Application app) {
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivityNew.class.getName(), results.getComponent().getClassName());
        return results.getStringExtra("query");
    }

    @Test
    @Config(shadows = SearchableFromManifest.class)
    public void searchBoxOffersRecentQueriesAndHandsTheQueryToTheSearchScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A search made earlier, stored the way the search screen stores each query.
        new SearchRecentSuggestions(app, MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE)
                .saveRecentQuery("holiday", null);
        SendActivity activity = open(null);
        shadowOf(app).clearNextStartedActivities();
        // The phone's window manager reports the shown window as visible; the search box asks.
        Object root = View.class.getMethod("getViewRootImpl").invoke(activity.getWindow().getDecorView());
        root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        settle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        SearchView box = (SearchView) item.getActionView();
        box.setQuery("holi", false);
        await(() -> suggestions(box).equals(Arrays.asList("holiday")));

        // Tapping the suggestion sends the search intent back to this screen, which opens the results.
        SearchView.SearchAutoComplete text = box.findViewById(androidx.appcompat.R.id.search_src_text);
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        controller.newIntent(search);
        assertEquals("holiday", searchOpened(app));

        // A typed query opens the results once, and nothing else.
        box.setQuery("beach", true);
        assertEquals("beach", searchOpened(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A blank search only asks for text.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "  "));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.enter_text), ShadowToast.getTextOfLatestToast());

        // "Clear recent searches" empties what the box offers.
        shadowOf(activity).clickMenuItem(R.id.clear_recent_search);
        Cursor before = box.getSuggestionsAdapter().getCursor();
        box.setQuery("hol", false);
        await(() -> box.getSuggestionsAdapter().getCursor() != before);
        assertEquals(Arrays.asList(), suggestions(box));
    }
}
