/*
 * Shows a full-screen ad between screens, choosing a launch or exit ad from the ad type in the
 * starting intent, then moves on. onCreate reads the click extras and the ad type, and falls back
 * to SplashActivityV3 when the type or the mapper singleton is missing. When ads are not purchased
 * and the network is up, closing the launch ad opens MainActivity through startDashboard, and
 * closing the exit ad finishes and shows the exit prompt. Otherwise, and on back press,
 * isNetworkDisConnectedClass does the same routing with no ad shown.
 */
package com.rennelia.sharefile.engine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.MainActivity;
import com.rennelia.sharefile.activity.SplashActivityV3;

import engine.app.adshandler.AHandler;
import engine.app.listener.AppFullAdsCloseListner;
import engine.app.server.v2.Slave;
import engine.app.serviceprovider.Utils;

public class TransLaunchFullAdsActivity extends AppCompatActivity {
    private String FullAdsType = null;
    private AppMapperConstant appMapperConstant = null;
    private String activityAfterFullAds;
    private boolean isForce;
    String type;
    String value;
    ProgressBar progressBar;
    String fromMapperSetting;
    String filePath;
    String fileType;
    boolean fromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trans_full_ads_activity);
        appMapperConstant = AppMapperConstant.getInstance();
        Intent intent = getIntent();
        if (intent != null && appMapperConstant != null) {

            type = intent.getStringExtra("click_type");
            value = intent.getStringExtra("click_value");
            // The extra key for the ad type comes from the AppMapperConstant singleton, so the
            // null check above must come before this read.
            FullAdsType = intent.getStringExtra(appMapperConstant.fullAdsKey);
            if (FullAdsType != null) {
                // full Ads type is Navigation
                if (FullAdsType.equalsIgnoreCase("navigation")) {
                    //get Activity Name where user going to move after full add displayed
                    activityAfterFullAds = intent.getStringExtra("activity_after_fullads");
                    //Activity Redirect is forced and user cnot skip that add
                    isForce = intent.getBooleanExtra("is_Force", false);
                }
            }
        }
        progressBar = findViewById(R.id.progress_bar);
        // Both null cases go to the splash screen, for example an intent that reached here without
        // the ad-type extra.
        if (FullAdsType == null || appMapperConstant == null) {
            startActivity(new Intent(this, SplashActivityV3.class));
            finish();
            return;
        }
        //if user Purchase the SDk ads disappeared form App
        if (!Slave.hasPurchased(this) && Utils.isNetworkConnected(this)) {
            // Only "Launch" and "Exit" are matched here, ignoring case; any other type takes the
            // no-ad route.
            if (FullAdsType.equalsIgnoreCase("Launch")) {
                //launch full Ads
                AHandler.getInstance().handle_launch_For_FullAds(this, new AppFullAdsCloseListner() {
                    @Override
                    public void onFullAdClosed() {
                        startDashboard(MainActivity.class);
                        finish();

                    }
                });
            } else if (FullAdsType.equalsIgnoreCase("Exit")) {
                //exit full Ads
                AHandler.getInstance().handle_exit_fullads(this, new AppFullAdsCloseListner() {
                    @Override
                    public void onFullAdClosed() {
                        finish();
                        AHandler.getInstance().showExitPrompt(TransLaunchFullAdsActivity.this);

                    }
                });
            } else {
                isNetworkDisConnectedClass();
            }
        } else {
            isNetworkDisConnectedClass();
        }

    }


    /**
     * Re-reads the extras from getIntent instead of the fields. The click extras are forwarded
     * only when both type and value are non-null, and PackageName is passed on even if null. If
     * that start throws, the catch retries with a plain intent so the user still reaches the
     * target screen.
     */
    private void startDashboard(Class<?> activityClass) {
        Intent intent = getIntent();
        String type = intent.getStringExtra("click_type");
        String value = intent.getStringExtra("click_value");
        String packageName = intent.getStringExtra("PackageName");
        try {
            if (type != null && value != null) {
                launchAppWithMapper(activityClass, type, value, packageName);
            } else {
                startActivity(new Intent(this, activityClass));
            }
        } catch (Exception e) {
            startActivity(new Intent(this, activityClass));
        }
    }


    private void launchAppWithMapper(Class<?> activityClass, String type, String value, String packageName) {
        startActivity(new Intent(this, activityClass).putExtra("click_type", type)
                .putExtra("click_value", value).putExtra("PackageName", packageName));
    }


    private void onStartNavigationActivity() {

    }


    /**
     * For "Launch" it opens the dashboard and returns right after finish, so finish runs once. For
     * "Exit" it shows the exit prompt and then finishes. Any other type just finishes.
     */
    private void isNetworkDisConnectedClass() {
        if (FullAdsType != null &&
                FullAdsType.equalsIgnoreCase("Launch")) {
            startDashboard(MainActivity.class);
            finish();
            return;
        } else if (FullAdsType != null &&
                FullAdsType.equalsIgnoreCase("Exit")) {
            AHandler.getInstance().showExitPrompt(this);
        }
        finish();
    }

    /**
     * Back press does not wait for an ad to close; it routes as if no ad were shown.
     */
    @Override
    public void onBackPressed() {
        isNetworkDisConnectedClass();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("TransLaunchFullAdsActivityOn Destroy called");
    }
}
