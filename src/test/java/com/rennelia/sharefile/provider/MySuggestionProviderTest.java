/*
 * Checks that a query saved through the platform's recent-suggestions helper comes back from the
 * app's suggestion provider under a matching prefix, not under an unrelated one, and that it is
 * gone after the provider's clear call. Lookups go through the content resolver on the
 * suggestion-query URI, as a search box would. Saving happens on a framework thread, so the first
 * lookup polls until the row appears, while the later lookups read once.
 */
package com.rennelia.sharefile.provider;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.SearchRecentSuggestions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySuggestionProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** What the search box shows under a typed prefix, as the searchable's " ?" selection asks. */
    private List<String> suggestionsFor(String typed) {
        Uri uri = Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> found = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(uri, null, " ?", new String[]{typed}, null)) {
            // getColumnIndexOrThrow makes a cursor without the first-line text column fail the
            // test at once, instead of reading from index -1.
            int column = c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
            while (c.moveToNext()) {
                found.add(c.getString(column));
            }
        }
        return found;
    }

    /** Saving runs on a thread of the framework's own; wait until the query stands in the table. */
    private List<String> awaitSuggestions(String typed, int count) {
        List<String> found = suggestionsFor(typed);
        // Polls at most 100 times with 20 ms between tries, about two seconds in all, and stops as
        // soon as count rows show; on timeout it returns the last, shorter list so the assertion
        // reports what was found.
        for (int i = 0; i < 100 && found.size() < count; i++) {
            SystemClock.sleep(20);
            found = suggestionsFor(typed);
        }
        return found;
    }

    @Test
    public void savedQueryComesBackAsSuggestionUntilCleared() {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context,
                MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE);
        // A null second line stores only the query text.
        suggestions.saveRecentQuery("holiday photos", null);

        assertEquals(List.of("holiday photos"), awaitSuggestions("holi", 1));
        // An unrelated prefix must match nothing even though one query is stored.
        assertEquals(List.of(), suggestionsFor("music"));

        // After clearing, the prefix that matched a moment ago must return no rows.
        MySuggestionProvider.clearSearch(context);
        assertEquals(List.of(), suggestionsFor("holi"));
    }
}
