/*
 * Shows search results for the "query" string from the starting intent as a three-column grid and
 * lets the user pick files to send. onCreate runs doSearch, which builds the layout through setUI
 * and starts a FetchData background task. Its grouped result callback builds a
 * SearchRecyclerAdapter: a click toggles a path in the shared files list through add, and a long
 * click opens an open/details dialog. The files list drives the send bar, since add and
 * clearSelection show or hide ll_send, and the send button hands the list to SenderDeviceActivity.
 * onDestroy cancels any fetch still running.
 */
package com.rennelia.sharefile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.SenderDeviceActivity;
import com.google.android.material.snackbar.Snackbar;
import com.rennelia.sharefile.Constants;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.FetchData;
import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.adapters.SearchRecyclerAdapter;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import engine.app.adshandler.AHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity registers itself as the click listener for both buttons in setUI, so onClick tells
 * them apart by reference.
 */
public class SearchActivityNew extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so that doSearch starts a new fetch only when none exists or the last one has finished,
     * and so that onDestroy can cancel it.
     */
    private FetchData fetchTask;
    private RecyclerView list;
    private SearchRecyclerAdapter mAdapter;

    private Button btn_cancel, btn_send;
    private LinearLayout ll_send;
    /**
     * Selected files in pick order, compared by File equality, so picking the same path twice
     * removes it; a non-empty list means the send bar is showing.
     */
    private ArrayList<File> files = new ArrayList<>();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // doSearch calls setContentView through setUI, so it must run before doEngineWork looks up
        // the banner container.
        doSearch(intent.getStringExtra("query"));

        doEngineWork();
    }



    //back pressed listener
    @Override
    public void onBackPressed() {
        // A pending selection is cleared first; only a back press with nothing selected leaves the
        // screen.
        if (files.size() > 0) {
            clearSelection();

        } else {
            super.onBackPressed();
        }
    }

    private void setUI() {
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //action bar back button as enabled
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The query is read from the intent again rather than passed in; it is saved to recent
        // search suggestions and used as the title.
        String query = getIntent().getStringExtra("query");

        // Mode 3 is the two SearchRecentSuggestions mode flags combined (1 for queries, 2 for a
        // second line); saveRecentQuery is given no second line here.
        SearchRecentSuggestions suggestions =
                new SearchRecentSuggestions(this,
                        "com.rennelia.sharefile.MySuggestionProvider", 3);
        suggestions.saveRecentQuery(query, null);

        setTitle(query);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_send = findViewById(R.id.btn_send);
        ll_send = findViewById(R.id.ll_send);
        btn_send.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);


    }

    public SearchRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // do something based on the id of the menu item that was clicked
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void doSearch(String query) {

        setUI();
        this.list = findViewById(R.id.list);
        // The same manager instance is later handed to the adapter through setLayoutManager inside
        // the result callback.
        GridLayoutManager manager = new GridLayoutManager(this, 3);

        if (list != null) {
            list.setVisibility(View.VISIBLE);
            list.setLayoutManager(manager);
        }
        // The dialog stays up until the grouped onUpdate callback hides it, on both the empty path
        // and the filled path.
        showProgressDialog();
        if (fetchTask == null || fetchTask.getStatus() == AsyncTask.Status.FINISHED) {
            fetchTask = new FetchData(this, new FetchData.IProgressUpdateSearchNew() {
                @Override
                public void onUpdate(int position, List<MediaData> datas, String path, List<MediaData> paths) {

                }

                @Override
                public void onUpdate(int position, List<String> headerList, List<List<MediaData>> childList) {
                    hideProgressDialog();
                    // headerList itself is not null-checked. A missing or empty child list, or an
                    // empty header list, shows the no-data text and leaves mAdapter unset.
                    if (childList == null || childList.size() == 0 || headerList.size() == 0) {

                        findViewById(R.id.txt_nodata).setVisibility(View.VISIBLE);
                        return;
                    }

                    mAdapter = new SearchRecyclerAdapter(SearchActivityNew.this, headerList, childList);
                    mAdapter.setOnItemClickListener(new SearchRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int group, int child, int grandChild, long itemSelected) {

                            // Only group and child pick the item, and grandChild and itemSelected
                            // are ignored. add toggles the path and isExist then reads the new
                            // state back, so a second tap on the same item hides its tick.
                            MediaData item = childList.get(group).get(child);
                            add(item.getMediaPath());

                            View selected = view
                                    .findViewById(
                                            R.id.checkTextViewFromMediaChooserGridItemRowView);
                            if (isExist(item
                                    .getMediaPath()))
                                selected.setVisibility(View.VISIBLE);
                            else
                                selected.setVisibility(View.GONE);

                        }
                    });
                    mAdapter.setOnItemLongClickListener(new SearchRecyclerAdapter.OnItemLongClickListener() {
                        @Override
                        public void onItemClick(View view, int group, int child, int grandChild, long itemSelected) {
                            MediaData item = childList.get(group).get(child);
                            showOptions(item);




                        }
                    });

                    for (List<MediaData> childImages : childList) {
                        childImages.size();
                    }

                    mAdapter.setLayoutManager(manager);
                    list.setAdapter(mAdapter);
                }
            }, query, true);
            fetchTask.execute(1001);
        }


    }

    private void showOptions(final MediaData mediaData) {
        AlertDialog.Builder options = new AlertDialog.Builder(this);
        options.setItems(new CharSequence[]{getString(R.string.option_open),
                        getString(R.string.option_details),}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the index into the two-item array: 0 opens the item, 1 shows
                        // its details.
                        if (which == 0) {

                            // an installed app package is launched
                            if (mediaData.getMediaType() == MediaConstants.MEDIA_APK && appInstalledOrNot(mediaData.getAppPackage())) {
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(mediaData.getAppPackage());

                                if (launchIntent != null) {
                                    startActivity(launchIntent);//null pointer check in case package name was not found
                                }
                            } else {
                                FileUtils.openFile(SearchActivityNew.this, mediaData.getMediaPath(), mediaData.getMediaMimeType());
                            }
                        } else if (which == 1) {
                            showFileInfo(mediaData);
                        }

                    }
                });
        options.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, so reaching the next
     * line means the package is installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    private void showFileInfo(MediaData mediaData) {
        StringBuilder builder = new StringBuilder();
        File file = new File(mediaData.getMediaPath());
        String title = file.getName();
        // The message lists size, full path and last-modified date, each filled into a string
        // resource; the title is the file name without its directories.
        builder.append(getString(R.string.size_s, FileUtils.formatFileSize(file))).append("\n\n")
                .append(getString(R.string.path_s, mediaData.getMediaPath())).append("\n\n")
                .append(getString(R.string.date_s, FileUtils.getDate(file.lastModified()))).append("\n");


        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(builder)


                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void add(String path) {
        this.add(new File(path));
    }

    /**
     * Toggle: a file that is already selected is removed, otherwise it is appended. For example,
     * picks a, b, a leave [b], so the button shows 1 and the bar stays visible; a further pick of
     * b empties the list and hides the bar.
     */
    public void add(File file) {
        if (files.contains(file))
            files.remove(file);
        else
            files.add(file);

        // The count is formatted into the addfile_search string using the device locale.
        btn_send.setText(String.format(Locale.getDefault(), getString(R.string.addfile_search),files.size()));

        if (ll_send.getVisibility() == View.GONE && files.size() > 0)
            ll_send.setVisibility(View.VISIBLE);
        if (files.size() == 0) ll_send.setVisibility(View.GONE);
    }

    public boolean isExist(File file) {
        return files.contains(file);
    }

    public boolean isExist(String path) {
        return this.isExist(new File(path));
    }

    @Override
    public void onClick(View v) {
        // Comparison is by reference against the two button fields assigned in setUI.
        if (v == btn_cancel) {
            clearSelection();
        } else if (v == btn_send) {
            // An empty selection only shows a snackbar, whose action has no listener.
            if (files.size() == 0) {
                Snackbar.make(v, "Please add files to send.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                return;
            }
            Intent intent = new Intent(SearchActivityNew.this, SenderDeviceActivity.class);
            // The ArrayList of File travels as a Serializable extra. The activity then finishes,
            // so going back from the sender screen does not return to this search.
            intent.putExtra("files_list", files);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Resets the selection and hides the bar; notifyDataSetChanged then rebinds every row so the
     * items are drawn again against the emptied list.
     */
    private void clearSelection() {
        files.clear();
        ll_send.setVisibility(View.GONE);

        mAdapter.notifyDataSetChanged();

    }

    //free garbage
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fetchTask != null) {
            // cancel(true) may interrupt the background thread; a task that has already finished
            // is left as it is.
            fetchTask.cancel(true);
        }
        System.gc();
    }

    //add banner ads.
    private AHandler aHandler;

    /**
     * The banner is added only when the ads flag is on, the device is online and the layout has an
     * adsbanner container; the handler is kept for showFullAd.
     */
    private void doEngineWork() {
        //add banner ads.
        if (Constants.IS_ADS_FILE) {
            aHandler = AHandler.getInstance();
            LinearLayout adsbanner = findViewById(R.id.adsbanner);
            if (FileUtils.isNetworkConnected(this) && null != adsbanner) {
                adsbanner.setVisibility(View.VISIBLE);
                adsbanner.addView(aHandler.getAdaptiveBanner(this));
            }
        }
    }

    /**
     * Does nothing when the flag is off, the device is offline or doEngineWork never set the
     * handler.
     */
    private void showFullAd() {
        ///////show full screen ad
        if (Constants.IS_ADS_FILE && FileUtils.isNetworkConnected(this) && aHandler != null) {
            aHandler.showFullAds(this, false);
        }

    }
}
