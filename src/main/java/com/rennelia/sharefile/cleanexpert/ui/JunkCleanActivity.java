/*
 * Runs JunkDataAPI.findJunkFiles in ScanTask, then showJunk shows the total size, the file count
 * and one row per file with its path and size. Clean gives CleanTask a copy of the current list,
 * which deletes the files one by one off the main thread, toasts how many went, and starts a new
 * scan. That way the screen and the stored total match what is left. The Clean button is off from
 * the start of each scan or clean until showJunk runs, and stays off when nothing was found.
 */
package com.rennelia.sharefile.cleanexpert.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.cleanexpert.api.JunkDataAPI;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the junk files JunkDataAPI finds with their total size, and deletes them all on Clean.
 * Each scan stores the total it found with AppPreference.setJunkFileCount.
 */
public class JunkCleanActivity extends AppCompatActivity {
    private JunkDataAPI junkDataAPI;
    /**
     * Replaced by each scan in showJunk. It holds the files the next Clean deletes.
     */
    private List<File> junkFiles = new ArrayList<>();
    private TextView txt_junk_size, txt_junk_count;
    private View progressBar;
    private Button btn_clean;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        setTitle(R.string.junk_clean_title);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        junkDataAPI = new JunkDataAPI(this);
        txt_junk_size = findViewById(R.id.txt_junk_size);
        txt_junk_count = findViewById(R.id.txt_junk_count);
        progressBar = findViewById(R.id.junk_progress);
        btn_clean = findViewById(R.id.btn_junk_clean);
        ListView list = findViewById(R.id.junk_file_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);

        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task gets its own copy, so it works on the list as it was when Clean was
                // tapped.
                new CleanTask(new ArrayList<>(junkFiles)).execute();
            }
        });
        scan();
    }

    private void scan() {
        progressBar.setVisibility(View.VISIBLE);
        btn_clean.setEnabled(false);
        new ScanTask().execute();
    }

    private void showJunk(List<File> files) {
        junkFiles = files;
        // findJunkFiles lists only files, never folders, so this is the plain sum of their
        // lengths.
        long size = JunkDataAPI.getSize(files);
        String sizeStr = FileUtils.formatFileSize(size);
        // The value stored under setJunkFileCount is the formatted total size, not the number of
        // files.
        AppPreference.getInstance(this).setJunkFileCount(sizeStr);

        txt_junk_size.setText(sizeStr);
        txt_junk_count.setText(getResources().getQuantityString(R.plurals.junk_files_found, files.size(), files.size()));
        adapter.clear();
        for (File file : files) {
            // Each row is the absolute path followed by that file's formatted size in parentheses.
            adapter.add(file.getAbsolutePath() + "  (" + FileUtils.formatFileSize(file.length()) + ")");
        }
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        // With no junk found, Clean stays off.
        btn_clean.setEnabled(!files.isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class ScanTask extends AsyncTask<Void, Void, List<File>> {

        @Override
        protected List<File> doInBackground(Void... voids) {
            return junkDataAPI.findJunkFiles();
        }

        @Override
        protected void onPostExecute(List<File> files) {
            showJunk(files);
        }
    }

    private class CleanTask extends AsyncTask<Void, Void, Integer> {
        private final List<File> files;

        CleanTask(List<File> files) {
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            btn_clean.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int deleted = 0;
            for (File file : files) {
                // A plain delete is enough because the list holds only files. A file that fails to
                // delete is not counted: with 5 files and 1 that cannot be removed, the toast
                // reports 4.
                if (file.delete()) {
                    deleted++;
                }
            }
            return deleted;
        }

        @Override
        protected void onPostExecute(Integer deleted) {
            Toast.makeText(JunkCleanActivity.this,
                    getResources().getQuantityString(R.plurals.junk_files_cleaned, deleted, deleted),
                    Toast.LENGTH_SHORT).show();
            // The new scan lists again any file that could not be deleted and updates the stored
            // total.
            scan();
        }
    }
}
