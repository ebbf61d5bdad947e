/*
 * Shows the splash screen and then moves on, either to the main screen or to a full-screen ad
 * screen, depending on purchase state. First-run users see a start button after the logo fades in,
 * and only tapping it launches the app. Returning users see the logo and are launched either when
 * a cached full-screen ad is ready or after a 6 second fallback timer, whichever comes first.
 * Every path goes through launchApp, which guards against launching twice and checks the storage
 * permission first. If the permission must be requested, launching continues from
 * onRequestPermissionsResult. Click extras that arrived with the launching intent are passed on to
 * the next screen.
 */
package com.rennelia.sharefile.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.pnd.mediatracker.MediaTracker;

import com.app.share.activity.BaseActivity;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.engine.AppMapperConstant;
import com.rennelia.sharefile.engine.TransLaunchFullAdsActivity;

import engine.app.adshandler.AHandler;
import engine.app.fcm.GCMPreferences;
import engine.app.listener.OnCacheFullAdLoaded;
import engine.app.server.v2.Slave;
import engine.app.serviceprovider.Utils;

public class SplashActivityV3  extends BaseActivity {
    /**
     * Posted with a 6000 ms delay for returning users only. It is removed when the ad callback or
     * onDestroy comes first.
     */
    private Runnable launchRunnable;
    /**
     * Set on the first launchApp call so that later triggers (timer, ad callback, tap) do nothing.
     * It is never cleared, so after a permission request the launch can only come from
     * onRequestPermissionsResult.
     */
    private boolean appLaunch;
    private Handler handler;

    RelativeLayout layoutStart;
    private GCMPreferences mPreference;
    public SplashActivityV3 (){
        this.appLaunch = false;
        this.launchRunnable = new Runnable() {
            @Override
            public void run() {
                launchApp();
            }
        };
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.splash_firebase);
        startService(new Intent(this, MediaTracker.class));
        // Recreating the activity starts with the guard cleared, so this instance can launch once.
        this.appLaunch = false;
        ImageView imageView = this.findViewById(R.id.imageView);

        //v2 Cache Full ads code
        AHandler.getInstance().v2CallOnSplash(this, new OnCacheFullAdLoaded() {
            @Override
            public void onCacheFullAd() {
                // Only returning users launch on the ad callback; first-run users must tap the
                // start layout. Removing the pending runnable stops the timer from calling
                // launchApp again.
                if (!mPreference.isFirsttime()) {
                    launchApp();
                    try {
                        if (handler != null) {
                            handler.removeCallbacks(launchRunnable);
                        }
                    } catch (Exception e) {
                        System.out.println("exception splash 1 "+e);
                    }
                }
            }
        });
        mPreference = new GCMPreferences(this);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_splash);
        this.layoutStart = this.findViewById(R.id.layoutStart);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                // First-run users get the start button only once the fade-in has finished, so it
                // cannot be tapped during the animation.
                if (mPreference.isFirsttime()) {
                    layoutStart.setVisibility(View.VISIBLE);
                }
            }
            
            public void onAnimationRepeat(final Animation animation) {
            }
            
            public void onAnimationStart(final Animation animation) {
            }
        });
        this.layoutStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                launchApp();
                // launchApp already clears the flag when the permission is granted; clearing it
                // here also covers the path where the permission still has to be requested.
                mPreference.setFirstTime(false);
            }
        });
        if (this.mPreference.isFirsttime()) {
            imageView.setAnimation(fadeInAnimation);
        }
        else {
            // Returning users see the Logo view instead of imageView, and the start layout stays
            // hidden.
            this.findViewById(R.id.imageView).setVisibility(View.GONE);
            ImageView imgLogo =this.findViewById(R.id.Logo);
            imgLogo.setVisibility(View.VISIBLE);
            imgLogo.setAnimation(fadeInAnimation);
            this.layoutStart.setVisibility(View.GONE);
            this.handler = new Handler();
            // Fallback launch after 6000 ms in case the cached ad never reports as loaded.
            this.handler.postDelayed(this.launchRunnable, 6000);
        }
        LinearLayout tnc = this.findViewById(R.id.layout_tnc);
        // The first-run flag is read again here, before any tap could change it.
        new Utils().showPrivacyPolicy(this, tnc, mPreference.isFirsttime());

        LinearLayout ll_ad_banner = findViewById(R.id.adsbanner);
        LinearLayout v2AdBannerLayout = AHandler.getInstance().getAdaptiveBanner(this);
        ll_ad_banner.addView(v2AdBannerLayout);
    }
    
    private void launchApp() {
        if (!this.appLaunch) {
            this.appLaunch = true;
            if (this.isStoragePermissionGranted()) {
                this.mPreference.setFirstTime(false);
                // Purchased users go straight to MainActivity; everyone else goes to the ad launch
                // screen first.
                appLaunch(Slave.hasPurchased(this) ? MainActivity.class : TransLaunchFullAdsActivity.class);
                // Finishing removes the splash screen from the back stack, so Back does not return
                // to it.
                this.finish();
            }
            else {
                // The outcome arrives in onRequestPermissionsResult, which does the launch on
                // success.
                this.requestStoragePermission();
            }
        }
    }

    private void appLaunch(Class<?> callingActivity) {
        Intent fromIntent = getIntent();
        String click_type = fromIntent.getStringExtra("click_type");
        String click_value = fromIntent.getStringExtra("click_value");

        try {
            // The click pair is forwarded only when both extras are present; if either one is
            // missing, it is a plain launch.
            if (click_type != null && click_value != null) {
                launchAppWithMapper(callingActivity, click_type, click_value);
            } else {
                startActivity(
                        new Intent(SplashActivityV3.this, callingActivity)
                                .putExtra(AppMapperConstant.getInstance().fullAdsKey,
                                        AppMapperConstant.getInstance().fullAdsLaunchValue));
            }
        } catch (Exception e) {
            // If anything fails while launching, this retries a plain launch without the click
            // extras.
            startActivity(
                    new Intent(SplashActivityV3.this, callingActivity)
                            .putExtra(AppMapperConstant.getInstance().fullAdsKey,
                                    AppMapperConstant.getInstance().fullAdsLaunchValue));
        }
    }

    /**
     * Same target and full-ads extra as a plain launch, plus the two click extras copied
     * unchanged.
     */
    private void launchAppWithMapper(Class<?> callingActivity, String click_type, String click_value) {
        startActivity(
                new Intent(SplashActivityV3.this, callingActivity)
                        .putExtra("click_type", click_type)
                        .putExtra("click_value", click_value)

                        // launch inter type
                        .putExtra(AppMapperConstant.getInstance().fullAdsKey,
                                AppMapperConstant.getInstance().fullAdsLaunchValue)
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the fallback fires does not launch the next screen.
        if (handler != null) {
            handler.removeCallbacks(launchRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is cancelled, counts as denial. Only the
        // first grant result is checked.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            this.showPermissionDenialDialog("Application requires READ/WRITE permission to work properly", 1);
        }
        else {
            this.mPreference.setFirstTime(false);
            // The next screen is chosen by purchase state, just as in launchApp, and the splash
            // then closes.
            appLaunch(Slave.hasPurchased(this) ? MainActivity.class : TransLaunchFullAdsActivity.class);
            this.finish();
        }
    }
}
