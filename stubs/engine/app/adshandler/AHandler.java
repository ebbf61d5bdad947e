/*
 * Stand-in for the maker's ad SDK entry point (not served, not rebuilt). It shows no ads: the view
 * getters hand back empty layouts, full ads are skipped, and every ad callback of the project is
 * called at once so the flows go on as if the ad had closed.
 */
package engine.app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import engine.app.listener.AppFullAdsCloseListner;
import engine.app.listener.OnCacheFullAdLoaded;

public class AHandler {
    private static final AHandler INSTANCE = new AHandler();

    public static AHandler getInstance() {
        return INSTANCE;
    }

    private static LinearLayout emptyAd(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setVisibility(View.GONE);
        return layout;
    }

    public LinearLayout getAdaptiveBanner(Activity activity) {
        return emptyAd(activity);
    }

    public View getBannerRectangle(Activity activity) {
        return emptyAd(activity);
    }

    public View getNativeMedium(Activity activity) {
        return emptyAd(activity);
    }

    public View getNativeLarge(Activity activity) {
        return emptyAd(activity);
    }

    public void showFullAds(Activity activity, boolean forced) {
    }

    /** No ad is fetched; the "cached" callback comes on the next turn of the main loop. */
    public void v2CallOnSplash(Activity activity, final OnCacheFullAdLoaded listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCacheFullAd();
            }
        });
    }

    public void v2CallOnBGLaunch(Activity activity) {
    }

    public void v2CallonAppLaunch(Activity activity) {
    }

    public void v2ManageAppExit(Activity activity) {
    }

    public void v2CallOnExitPrompt(Activity activity, Class<?> cls, String key, String value) {
        activity.startActivity(new Intent(activity, cls).putExtra(key, value));
    }

    public void handle_launch_For_FullAds(Activity activity, AppFullAdsCloseListner listener) {
        listener.onFullAdClosed();
    }

    public void handle_exit_fullads(Activity activity, AppFullAdsCloseListner listener) {
        listener.onFullAdClosed();
    }

    /** The exit prompt leaves the app. */
    public void showExitPrompt(Activity activity) {
        activity.finishAffinity();
    }

    public void showAboutUs(Activity activity) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage("Version " + version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The purchase prompt: no billing here, so nothing is offered and nobody becomes a buyer. */
    public void showRemoveAdsPrompt(Activity activity) {
    }
}
