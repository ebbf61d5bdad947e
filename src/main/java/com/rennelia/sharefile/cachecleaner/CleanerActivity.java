/*
 * Measures this app's cache through JunkDataAPI.getCacheSize and shows the size, and on Clean runs
 * JunkDataAPI.clearCache on a background task, then measures again. measure and CleanTask share
 * the progress bar and the Clean button. Each of them turns the button off when it starts, and
 * only the measure callback turns it back on, so no clean can start while a measure or another
 * clean is running.
 */
package com.rennelia.sharefile.cachecleaner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.cleanexpert.api.JunkDataAPI;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

/**
 * Shows the size of this app's caches (the only caches an app can reach itself) and empties them
 * on Clean. Each measure stores the size with AppPreference.setCacheSize.
 */
public class CleanerActivity extends AppCompatActivity {
    private JunkDataAPI junkDataAPI;
    private TextView txt_cache_size;
    private View progressBar;
    private Button btn_clean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_cleaner);
        setTitle(R.string.cache_cleaner_title);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        junkDataAPI = new JunkDataAPI(this);
        txt_cache_size = findViewById(R.id.txt_cache_size);
        progressBar = findViewById(R.id.cache_progress);
        btn_clean = findViewById(R.id.btn_cache_clean);
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CleanTask().execute();
            }
        });
        measure();
    }

    private void measure() {
        progressBar.setVisibility(View.VISIBLE);
        btn_clean.setEnabled(false);
        junkDataAPI.getCacheSize(new JunkDataAPI.ICacheSizeListener() {
            @Override
            public void onDone(long size, String sizeStr) {
                // sizeStr is null when the cache is empty, so the text is formatted from size
                // itself and an empty cache still shows a size.
                String text = FileUtils.formatFileSize(size);
                AppPreference.getInstance(CleanerActivity.this).setCacheSize(text);
                txt_cache_size.setText(text);
                progressBar.setVisibility(View.GONE);
                // Clean is offered only when there is something to remove. At 0 bytes the button
                // stays off.
                btn_clean.setEnabled(size > 0);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class CleanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            btn_clean.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread, because it walks and deletes every file in the cache
            // folders.
            junkDataAPI.clearCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Measures again, so the screen and the stored size show what is left. Files that
            // could not be deleted are still counted.
            measure();
        }
    }
}
