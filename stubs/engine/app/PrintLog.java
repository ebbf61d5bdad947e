/*
 * Stand-in for the maker's SDK logger (not served).
 */
package engine.app;

import android.util.Log;

public class PrintLog {

    public static void print(String message) {
        Log.d("PrintLog", String.valueOf(message));
    }
}
