/*
 * Stand-in for the maker's SDK "task done" full ad (not served): it shows nothing.
 */
package engine.app.campaign;

import android.app.Activity;

public class FullAdsUtil {

    public void showFullAdsCustom(Activity activity, String type, String title, String message, boolean show) {
    }
}
