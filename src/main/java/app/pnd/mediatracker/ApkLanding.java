/*
 * Shows the icon, label and on-disk size of the installed package named by the "appPackage" intent
 * extra, plus a button that starts that package's launch activity and then closes this screen.
 * onCreate stores the package name in a field first, because every set* method and the button
 * listener read it. init must run before the set* methods since they write into the views it looks
 * up. A PackageManager lookup that fails with NameNotFoundException is printed and leaves its view
 * as the layout defined it.
 */
package app.pnd.mediatracker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import engine.app.adshandler.AHandler;

import java.io.File;

public class ApkLanding extends AppCompatActivity {

    private TextView appName, appSize;
    private ImageView appIcon;
    private Button launch;
    private String packageName;
    private LinearLayout adsbanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before any content view is set, as the platform
        // requires for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apk_observer);
        // getStringExtra returns null when the caller did not put this extra.
        packageName = getIntent().getStringExtra("appPackage");
        init();
        setAppIcon();
        setAppName();
        setAppSize();
        launchApk(packageName);
        adsbanner = findViewById(R.id.adsbanner);
        adsbanner.addView(AHandler.getInstance().getAdaptiveBanner(this));
    }

    private void launchApk(final String packageName) {

        launch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    startActivity(launchIntent);
                    // Finishing after starting the other app removes this screen from the back
                    // stack, so Back does not return here.
                    finish();
                } catch (Exception e) {

                }
            }
        });
    }

    private void setAppName() {

        appName.setText(getAppName(this, packageName));
    }

    private void setAppSize() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, 0);
            // The size is the base APK file's length in whole kilobytes by integer division, e.g.
            // 2,500,000 bytes gives "2441 Kb".
            appSize.setText(new File(ai.sourceDir).length() / 1024 + " Kb");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setAppIcon() {
        PackageManager pm = getPackageManager();
        try {
            Drawable icon = pm.getApplicationIcon(packageName);
            appIcon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        appIcon = findViewById(R.id.iv_app);
        appName = findViewById(R.id.app_name);
        appSize = findViewById(R.id.app_size);
        launch = findViewById(R.id.btn_launch);
    }

    private String getAppName(Context context, String packageName) {
        // name stays null when the lookup below fails, and that null is what setAppName hands to
        // the TextView.
        String name = null;
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            name = (String) pm.getApplicationLabel(ai);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return name;
    }

}
