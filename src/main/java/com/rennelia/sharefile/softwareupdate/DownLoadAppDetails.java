package com.rennelia.sharefile.softwareupdate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.notification.NotificationPreference;

import java.util.ArrayList;

/**
 * Opens the store page of the package in the "PackageName" extra. When the user comes back, the
 * package leaves the pending-update list if it was updated (or is gone) meanwhile, and the list
 * screen that started this one is told to refresh.
 */
public class DownLoadAppDetails extends AppCompatActivity {

    /**
     * The store page address, the same setting NotificationAlarmReceiver reads the versions from.
     */
    private final String STORE_PAGE = System.getProperty("sharefile.store_page", "https://play.google.com/store/apps/details?id=");
    private static final String KEY_LAST_UPDATE = "last_update";

    private String packageName;
    /**
     * The package's last update time when the store page was opened. It changes when the app is
     * updated.
     */
    private long lastUpdateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra("PackageName");

        // When the activity is recreated on return, the store page has already been opened.
        if (savedInstanceState != null) {
            lastUpdateTime = savedInstanceState.getLong(KEY_LAST_UPDATE);
            return;
        }

        lastUpdateTime = getLastUpdateTime();
        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + packageName)), UpdateUtils.REQUEST_CODE_THREE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.updates_no_store_app, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_LAST_UPDATE, lastUpdateTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UpdateUtils.REQUEST_CODE_THREE) {
            // The store gives no result of its own, so the package itself tells whether it was
            // updated: 0 means it is no longer installed.
            long nowUpdateTime = getLastUpdateTime();
            if (nowUpdateTime == 0 || nowUpdateTime != lastUpdateTime) {
                NotificationPreference preference = new NotificationPreference(this);
                ArrayList<String> updateList = preference.getUpdateApps();
                updateList.remove(packageName);
                preference.setUpdateApps(updateList);
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Last update time of the package, or 0 when it is not installed.
     */
    private long getLastUpdateTime() {
        try {
            return getPackageManager().getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
