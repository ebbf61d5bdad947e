/*
 * Routes an incoming launch intent to a screen, using its click_type and click_value string
 * extras. onCreate reads both extras and picks a path by type; deeplink values are then resolved
 * in launchForMapperPage. Most paths either forward the type and value to SplashActivityV3 through
 * launchAppWithMapper, or open SplashActivityV3 with no extras as the fallback. Three deeplink
 * keys open their screens directly. Each path calls finish() first, so this activity closes as the
 * next one opens.
 */
package com.rennelia.sharefile.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import engine.app.adshandler.AHandler;

import com.rennelia.sharefile.cachecleaner.CleanerActivity;
import com.rennelia.sharefile.cleanexpert.ui.JunkCleanActivity;
import com.rennelia.sharefile.imagefinder.DuplicateImageActivity;

public class MapperActivity extends AppCompatActivity {
    /**
     * Both fields are overwritten in onCreate with the extras, which may be null, so the
     * empty-string defaults last only until then.
     */
    String value = "";
    String type = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call runs before the extras are read, so it happens on every path, including the
        // fallbacks to a plain splash launch.
        AHandler.getInstance().v2CallOnBGLaunch(this);
        Intent in = getIntent();
        type = in.getStringExtra("click_type");
        value = in.getStringExtra("click_value");

        // A missing click_type, or any type other than url or deeplink (compared ignoring case),
        // ends in a splash launch with no extras.
        if (type != null) {

            if (type.equalsIgnoreCase("url")) {
                // finish() only marks the activity to close, so the startActivity call that
                // follows still runs in this same pass.
                finish();
                launchAppWithMapper(type, value);
            } else if (type.equalsIgnoreCase("deeplink")) {

                launchForMapperPage(type, value);
            } else {
                finish();
                startActivity(new Intent(MapperActivity.this, SplashActivityV3.class));
            }


        } else {
            finish();
            startActivity(new Intent(MapperActivity.this, SplashActivityV3.class));
        }


    }

    /**
     * Values are compared ignoring case, so "CCleaner" matches the "ccleaner" branch. A null
     * value, an unknown value or any exception thrown while matching or starting an activity falls
     * back to a splash launch with no extras.
     */
    private void launchForMapperPage(String type, String value) {
        try {
            if (value != null) {
                if (value.equalsIgnoreCase("gcm_force_appUpdate")) {
                    finish();
                    launchAppWithMapper(type, "gcm_force_appUpdate");
                } else if (value.equalsIgnoreCase("_splash_launch")) {
                    finish();
                    startActivity(new Intent(MapperActivity.this, SplashActivityV3.class));
                } else if (value.equalsIgnoreCase("gcm_applaunch")) {
                    finish();
                    startActivity(new Intent(MapperActivity.this, MainActivity.class));
                } else if (value.equalsIgnoreCase("gcm_moreapp")) {
                    finish();
                    launchAppWithMapper(type, "gcm_moreapp");
                } else if (value.equalsIgnoreCase("gcm_feedback")) {
                    finish();
                    launchAppWithMapper(type, "gcm_feedback");
                } else if (value.equalsIgnoreCase("gcm_rateapp")) {
                    finish();
                    launchAppWithMapper(type, "gcm_rateapp");
                } else if (value.equalsIgnoreCase("gcm_shareapp")) {
                    finish();
                    launchAppWithMapper(type, "gcm_shareapp");
                } else if (value.equalsIgnoreCase("gcm_removeads")) {
                    finish();
                    launchAppWithMapper(type, "gcm_removeads");
                } else if (value.equalsIgnoreCase("batchuninstaller")) {
                    finish();
                    launchAppWithMapper(type, "batchuninstaller");
                } else if (value.equalsIgnoreCase("ccleaner")) {
                    finish();
                    launchAppWithMapper(type, "ccleaner");
                } else if (value.equalsIgnoreCase("junkfile")) {
                    finish();
                    launchAppWithMapper(type, "junkfile");
                } else if (value.equalsIgnoreCase("junkphoto")) {
                    finish();
                    launchAppWithMapper(type, "junkphoto");
                } else if (value.equalsIgnoreCase("update_notification_key")) {
                    finish();
                    // This key is the only one whose forwarded value differs from the value
                    // received.
                    launchAppWithMapper(type, "Update Found");

                } else if (value.equalsIgnoreCase("cache_key")) {
                    finish();
                    // This key and the two after it open their screens directly instead of going
                    // through the splash screen.
                    startActivity(new Intent(getApplicationContext(), CleanerActivity.class));

                } else if (value.equalsIgnoreCase("junk_key")) {
                    finish();
                    startActivity(new Intent(getApplicationContext(), JunkCleanActivity.class));
                } else if (value.equalsIgnoreCase("duplicate_image")) {
                    finish();
                    startActivity(new Intent(getApplicationContext(), DuplicateImageActivity.class));
                } else {
                    finish();
                    startActivity(new Intent(MapperActivity.this, SplashActivityV3.class));
                }
            }

            else {
                finish();
                startActivity(new Intent(MapperActivity.this, SplashActivityV3.class));
            }

        } catch (Exception e) {
            finish();
            startActivity(new Intent(MapperActivity.this, SplashActivityV3.class));
        }

    }

    /**
     * Sends the pair under the same extra names this activity reads. In the url path the value is
     * passed on unchecked and may be null.
     */
    private void launchAppWithMapper(String type, String value) {

        startActivity(new Intent(MapperActivity.this, SplashActivityV3.class).putExtra("click_type", type).putExtra("click_value", value));
    }
}
