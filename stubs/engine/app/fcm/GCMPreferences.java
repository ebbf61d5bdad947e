/*
 * Stand-in for the maker's SDK preferences (not served): the first-start flag and the device id.
 */
package engine.app.fcm;

import android.content.Context;
import android.content.SharedPreferences;

public class GCMPreferences {
    private final SharedPreferences preferences;

    public GCMPreferences(Context context) {
        preferences = context.getSharedPreferences("gcm_preferences", Context.MODE_PRIVATE);
    }

    public boolean isFirsttime() {
        return preferences.getBoolean("first_time", true);
    }

    public void setFirstTime(boolean firstTime) {
        preferences.edit().putBoolean("first_time", firstTime).apply();
    }

    public String getUniqueId() {
        return preferences.getString("unique_id", "NA");
    }

    public void setUniqueId(String id) {
        preferences.edit().putString("unique_id", id).apply();
    }
}
