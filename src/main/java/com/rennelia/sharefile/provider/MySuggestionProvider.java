/*
 * Content provider that stores recent search queries as suggestions, with a static helper that
 * clears that history.
 */
package com.rennelia.sharefile.provider;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.rennelia.sharefile.MySuggestionProvider";
    /**
     * DATABASE_MODE_2LINES stores a second text line per suggestion; SearchRecentSuggestions must
     * be built with this same AUTHORITY and MODE, as clearSearch does.
     */
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
    public MySuggestionProvider(){
        setupSuggestions(AUTHORITY, MODE);
    }

    public static void clearSearch(Context context){
        SearchRecentSuggestions suggestions= new SearchRecentSuggestions(context,MySuggestionProvider.AUTHORITY,MySuggestionProvider.MODE);
        suggestions.clearHistory();
    }
}
