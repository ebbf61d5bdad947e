package com.rennelia.sharefile.softwareupdate;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.notification.NotificationPreference;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the installed apps the background check found a newer store version for, with a search
 * box. A row opens DownLoadAppDetails; on its return the list is read again, so an app that was
 * updated meanwhile disappears.
 */
public class SoftwareUpdateActivity extends AppCompatActivity {

    private ListView listView;
    private EditText searchBox;
    private AppListViewAdapter adapter;
    /**
     * The "_data" extra; it decides the label of the row button.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_software_update);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.updates_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        type = getIntent().getStringExtra(UpdateUtils.KEY_DATA);
        listView = findViewById(R.id.list_updates);
        listView.setEmptyView(findViewById(R.id.txt_no_updates));
        searchBox = findViewById(R.id.edt_search);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        showPendingApps();
    }

    /**
     * Reads the stored pending-update list and shows one row per app still installed. A search
     * already typed is applied to the new rows.
     */
    private void showPendingApps() {
        ArrayList<String> pending = new NotificationPreference(this).getUpdateApps();
        ArrayList<AppDetail> apps = new ArrayList<>();
        PackageManager pm = getPackageManager();
        for (String pkg : pending) {
            try {
                PackageInfo info = pm.getPackageInfo(pkg, 0);
                long apkLength = new File(info.applicationInfo.sourceDir).length();
                AppDetail appDetail = new AppDetail();
                appDetail.setAppName(info.applicationInfo.loadLabel(pm).toString());
                appDetail.setImage(info.applicationInfo.loadIcon(pm));
                appDetail.setApklength(apkLength);
                appDetail.setAppSize(getString(R.string.size_s, FileUtils.formatFileSize(apkLength)));
                appDetail.setInstallDate(getString(R.string.updates_installed_on, FileUtils.getDate(info.firstInstallTime)));
                appDetail.setPkgName(pkg);
                appDetail.setVersion(info.versionName);
                apps.add(appDetail);
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed any more, so there is nothing to update.
            }
        }
        adapter = new AppListViewAdapter(this, apps, type);
        listView.setAdapter(adapter);
        if (searchBox.length() > 0) {
            adapter.getFilter().filter(searchBox.getText());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UpdateUtils.REQUEST_CODE_TWO) {
            showPendingApps();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
