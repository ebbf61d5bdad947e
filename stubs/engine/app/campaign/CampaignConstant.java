/*
 * Stand-in for the maker's SDK campaign link opener (not served): a URL opens in the browser, a
 * deep link opens nothing.
 */
package engine.app.campaign;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CampaignConstant {

    public CampaignConstant(Context context) {
    }

    public void openDeepLink(Context context, String pageId) {
    }

    public void openURL(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
