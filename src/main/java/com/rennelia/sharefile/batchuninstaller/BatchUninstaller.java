/*
 * Reads the user-installed apps on a background task, sorts them by label and shows them in a list
 * whose rows tick and untick themselves. Uninstall copies the ticked package names into
 * uninstallQueue, and uninstallNext takes one name per call and opens the system uninstall screen
 * for it. onActivityResult then calls uninstallNext again, so only one uninstall screen is open at
 * a time. Once the queue is empty, loadApps runs again, so removed apps drop out and the stored
 * count is refreshed. The apps list is changed only on the main thread, in onPostExecute, because
 * the adapter reads it there.
 */
package com.rennelia.sharefile.batchuninstaller;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.share.util.SystemInfoUtil;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the apps the user installed (not this one), each with a checkbox. Uninstall asks the
 * system to remove the ticked apps one after another: the next request starts when the answer to
 * the previous one comes back. Then the list is read again, and its size is stored with
 * AppPreference.setBatchCount.
 */
public class BatchUninstaller extends AppCompatActivity {
    /**
     * Lets onActivityResult tell an uninstall answer apart from any other result.
     */
    private static final int REQUEST_UNINSTALL = 201;

    /**
     * Replaced as a whole by each load. New items start unticked, so a reload clears every tick.
     */
    private final List<AppItem> apps = new ArrayList<>();
    /**
     * Package names still to be uninstalled, front first.
     */
    private final List<String> uninstallQueue = new ArrayList<>();
    private AppAdapter adapter;
    private TextView txt_app_count;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_uninstaller);
        setTitle(R.string.batch_title);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        txt_app_count = findViewById(R.id.txt_app_count);
        progressBar = findViewById(R.id.batch_progress);
        RecyclerView list = findViewById(R.id.batch_app_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppAdapter();
        list.setAdapter(adapter);

        findViewById(R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from the current ticks on each tap, in list order, so the apps go in
                // alphabetical order by label.
                uninstallQueue.clear();
                for (AppItem app : apps) {
                    if (app.checked) {
                        uninstallQueue.add(app.packageName);
                    }
                }
                // With nothing ticked the user only gets a toast, and the list is not reloaded.
                if (uninstallQueue.isEmpty()) {
                    Toast.makeText(BatchUninstaller.this, getString(R.string.batch_select_apps), Toast.LENGTH_SHORT).show();
                } else {
                    uninstallNext();
                }
            }
        });
        loadApps();
    }

    private void loadApps() {
        progressBar.setVisibility(View.VISIBLE);
        new LoadTask().execute();
    }

    /**
     * Asks the system to uninstall the next queued app, or reloads the list when none is left.
     */
    private void uninstallNext() {
        // This is also the path taken after the answer for the last queued app comes back.
        if (uninstallQueue.isEmpty()) {
            loadApps();
            return;
        }
        // Taking the front keeps list order: with A and C ticked, A's screen opens first, C's
        // opens when A's answer returns, and then the list reloads.
        String packageName = uninstallQueue.remove(0);
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // Asks the system uninstaller to return a result code, so this activity gets an answer to
        // continue from.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, REQUEST_UNINSTALL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the queue moves on whether the user confirmed, cancelled
        // or the removal failed.
        if (requestCode == REQUEST_UNINSTALL) {
            uninstallNext();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow in the action bar acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * checked is the only field changed after loading, and only by a row tap.
     */
    private static class AppItem {
        String packageName;
        String name;
        Drawable icon;
        boolean checked;
    }

    /**
     * Looks up each app's label and icon through PackageManager off the main thread, and hands the
     * finished list to the main thread.
     */
    private class LoadTask extends AsyncTask<Void, Void, List<AppItem>> {

        @Override
        protected List<AppItem> doInBackground(Void... voids) {
            PackageManager pm = getPackageManager();
            List<AppItem> items = new ArrayList<>();
            for (PackageInfo info : new SystemInfoUtil(BatchUninstaller.this).getAllDownloadedApps()) {
                AppItem item = new AppItem();
                item.packageName = info.packageName;
                item.name = pm.getApplicationLabel(info.applicationInfo).toString();
                item.icon = pm.getApplicationIcon(info.applicationInfo);
                items.add(item);
            }
            // Sorts by label ignoring case, so "camera" comes before "Maps".
            Collections.sort(items, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem a, AppItem b) {
                    return a.name.compareToIgnoreCase(b.name);
                }
            });
            return items;
        }

        @Override
        protected void onPostExecute(List<AppItem> items) {
            // The list is swapped here, on the main thread, and the adapter is told right after,
            // so it never reads a list that is half filled.
            apps.clear();
            apps.addAll(items);
            adapter.notifyDataSetChanged();
            // Stores how many apps are listed after this load, not how many were removed.
            AppPreference.getInstance(BatchUninstaller.this).setBatchCount(apps.size());
            txt_app_count.setText(getResources().getQuantityString(R.plurals.batch_app_count, apps.size(), apps.size()));
            progressBar.setVisibility(View.GONE);
        }
    }

    private class AppAdapter extends RecyclerView.Adapter<AppHolder> {

        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.batch_app_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final AppHolder holder, int position) {
            // The listener holds this item, and the checkbox is set from item.checked on every
            // bind, so a recycled row shows the tick of the app it now holds.
            final AppItem app = apps.get(position);
            holder.img_icon.setImageDrawable(app.icon);
            holder.txt_name.setText(app.name);
            holder.checkBox.setChecked(app.checked);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row flips the flag, then brings the checkbox in line
                    // with it.
                    app.checked = !app.checked;
                    holder.checkBox.setChecked(app.checked);
                }
            });
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    /**
     * Keeps the row's views so binding does not look them up again.
     */
    private static class AppHolder extends RecyclerView.ViewHolder {
        ImageView img_icon;
        TextView txt_name;
        CheckBox checkBox;

        AppHolder(View itemView) {
            super(itemView);
            img_icon = itemView.findViewById(R.id.img_app_icon);
            txt_name = itemView.findViewById(R.id.txt_app_name);
            checkBox = itemView.findViewById(R.id.chk_app);
        }
    }
}
