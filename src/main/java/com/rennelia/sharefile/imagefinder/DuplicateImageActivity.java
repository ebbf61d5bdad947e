/*
 * Scans the public DCIM folder for duplicate images and lets the user delete them in bulk. A
 * DuplicateImageFindTask reports each group of duplicates through callbacks; each group is sorted
 * and added to a sectioned three-column grid on the UI thread. When the scan ends, auto-select is
 * switched on and a summary is shown, or a no-data state if nothing was found. Either delete
 * control asks for confirmation with the selected count. DeleteTask then clears the selection off
 * the main thread, refreshes the grid, and after a short delay closes the screen and shows a
 * full-screen ad quoting that count.
 */
package com.rennelia.sharefile.imagefinder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.squareup.picasso.ClearCache;
import com.squareup.picasso.Picasso;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import engine.app.adshandler.AHandler;
import engine.app.campaign.FullAdsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the scan task's callback target; the two callbacks that change views hand that work to
 * runOnUiThread instead of touching views directly.
 */
public class DuplicateImageActivity extends AppCompatActivity implements DuplicateImageFindTask.DuplicateFindCallback {
    private RecyclerView tabGrid;
    private TextView txt_image_count, txt_total_size, txt_message;
    /**
     * Receives every section the scan reports, appended on the UI thread in the same order the
     * adapter receives them.
     */
    private List<DuplicateImageFindTask.SectionItem> images = new ArrayList<>();
    private int imagesDeleted;
    private CountSectionAdapter mAdapter;
    private Button btn_clean;
    /**
     * Selected count captured when a delete control is tapped, so the closing message reports the
     * number the user confirmed rather than whatever the adapter holds after deleting.
     */
    int valueToBShown;
    private LinearLayout adsBannerPhoto;

    /**
     * Needs the layout to be set, so it runs at the end of onCreate; it adds an adaptive banner to
     * the container and requests a full-screen ad.
     */
    private void initAds() {
        adsBannerPhoto = findViewById(R.id.adsBannerPhoto);
        // Add Adaptive Banner Ad Size
        adsBannerPhoto.addView(AHandler.getInstance().getAdaptiveBanner(this));
        // Show full ads
        AHandler.getInstance().showFullAds(this, false);
    }

    /**
     * Shows the empty-result text and hides the clean button; used when a finished scan left the
     * adapter with no items.
     */
    private void noData() {
        findViewById(R.id.txt_nodata).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_clean).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_images);
        final Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(getResources().getString(R.string.photo_cleaner_title));
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        tabGrid = findViewById(R.id.junk_list);
        // The adapter must exist before the scan starts, because section callbacks add to it.
        mAdapter = new CountSectionAdapter(this);
        tabGrid.setAdapter(mAdapter);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // Gives the grid layout each row's span from the sectioned adapter, so header rows can
        // span differently from image cells.
        gridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(mAdapter, gridLayoutManager));
        tabGrid.setLayoutManager(gridLayoutManager);
        tabGrid.addItemDecoration(new GridSpacingItemDecoration(3, 10, false));
        tabGrid.setItemAnimator(new DefaultItemAnimator());
        startDuplicateScan();

        // Toggling the switch changes the adapter's auto-select; the finish callback also turns
        // auto-select on without changing the switch.
        Switch s = findViewById(R.id.enable);
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton c, boolean checked) {
                mAdapter.setAutoSelect(checked);
            }
        });
        txt_image_count = findViewById(R.id.txt_image_count);
        txt_total_size = findViewById(R.id.txt_total_size);
        txt_message = findViewById(R.id.txt_message);
        btn_clean = findViewById(R.id.btn_clean);

        // With at least one image selected, it confirms and then starts DeleteTask; with none, it
        // only shows a toast. Any exception is printed and the tap is ignored.
        findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    valueToBShown = mAdapter.getSelectedCount();
                    if (mAdapter.getSelectedCount() > 0) {
                        showAlertDialog(mAdapter.getSelectedCount(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteTask().execute();
                            }
                        });
                    } else {
                        Toast.makeText(DuplicateImageActivity.this, getString(R.string.select_images), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Same flow as the delete icon above, so both controls behave identically.
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    valueToBShown = mAdapter.getSelectedCount();
                    if (mAdapter.getSelectedCount() > 0) {
                        showAlertDialog(mAdapter.getSelectedCount(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteTask().execute();
                            }
                        });
                    } else {
                        Toast.makeText(DuplicateImageActivity.this, getString(R.string.select_images), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        initAds();

    }

    /**
     * Closes the screen and shows the completion ad with the caller's count, the same closing step
     * that DeleteTask performs.
     */
    public void photosDeleted(int count) {
        finish();
        FullAdsUtil fullAdsUtil = new FullAdsUtil();
        fullAdsUtil.showFullAdsCustom(this, "junkphoto", getString(R.string.duplicate_photo_cleaned), count + " " + getString(R.string.duplicate_photo_cleaned_photos), true);
    }

    /**
     * Refreshes the count, total size and button label from the adapter's current selection; for
     * example, 4 selected images give the delete label followed by "(4)".
     */
    public void updateValues() {
        txt_image_count.setText(String.valueOf(mAdapter.getSelectedCount()));
        txt_total_size.setText(StringUtils.convertFileSize(mAdapter.getSelectedItemsSize()));
        btn_clean.setText(getResources().getString(R.string.delete) + "(" + String.valueOf(
                mAdapter.getSelectedCount()) + ")");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties the grid's pool of recycled views and Picasso's cache, so loaded thumbnails are
     * released with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabGrid != null) {
            tabGrid.getRecycledViewPool().clear();
        }
        ClearCache.clearCache(Picasso.get());

    }

    /**
     * The DCIM absolute path is the task's only parameter. The thread-pool executor lets the scan
     * run alongside other AsyncTasks instead of queueing behind them on the default serial
     * executor.
     */
    private void startDuplicateScan() {
        new DuplicateImageFindTask(this, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
    }

    /**
     * The start, execute and progress callbacks only write to the log.
     */
    @Override
    public void onDuplicateFindStart(String startPath, int imageCount) {
        System.out.println("MainActivity.onDuplicateFindStart " + startPath + " " + imageCount);
    }

    @Override
    public void onDuplicateFindExecute(String compareImage, long duplicateImageCount) {
        System.out.println("MainActivity.onDuplicateFindExecute " + compareImage + " " + duplicateImageCount);
    }

    @Override
    public void onDuplicateFindProgressUpdate(double finishPercentage) {
        System.out.println("MainActivity.onDuplicateFindProgressUpdate " + finishPercentage);
    }

    /**
     * Called once the scan completes; the view work is posted to the UI thread with the totals
     * captured as final values.
     */
    @Override
    public void onDuplicateFindFinished(final int totalCountImage, final long totalImagesSize) {
        System.out.println("MainActivity.onDuplicateFindFinished "
                + totalCountImage
                + " "
                + StringUtils.convertFileSize(
                totalImagesSize));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txt_message.setText(String.valueOf(totalCountImage) + " ("
                        + StringUtils.convertFileSize(
                        totalImagesSize) + ") " + getString(R.string.image_scanned));
                // Pre-selects duplicates as soon as all sections have arrived.
                mAdapter.setAutoSelect(true);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                // An adapter with no items means no duplicate group was reported, so the empty
                // state replaces the grid.
                if (mAdapter.getItemCount() == 0) {
                    noData();
                }

            }
        });
    }

    @Override
    public void onDuplicateSectionFind(final DuplicateImageFindTask.SectionItem sectionItem) {
        System.out.println("MainActivity.onDuplicateSectionFind "
                + sectionItem.getHeader()
                + " "
                + sectionItem.getImages().size());

        // Sorts the group in place on the calling thread before posting it, so the adapter
        // receives its images already ordered; this requires the image type to be Comparable.
        Collections.sort(sectionItem.getImages());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The local list and the adapter are updated together inside the same UI-thread
                // runnable, keeping their order in step.
                images.add(sectionItem);
                mAdapter.addSection(sectionItem);

            }
        });
    }

    /**
     * The parameter shadows the field of the same name and is used only for the title. The dialog
     * cannot be cancelled, so it closes only through its two buttons.
     */
    public void showAlertDialog(final int valueToBShown, DialogInterface.OnClickListener onOKClick) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.photo_delete) + " " + valueToBShown + " " + getString(R.string.delete_photos))
                .setCancelable(false)
                .setMessage(getString(R.string.delete_msg))
                .setPositiveButton(getString(R.string.photo_delete), onOKClick)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Shows a blocking progress dialog, deletes the selection in the background, then refreshes
     * the grid and closes the screen.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate, non-cancellable dialog keeps the user from interacting with the
            // grid while deletion runs.
            progressDialog = ProgressDialog.show(
                    DuplicateImageActivity.this, "",
                    getString(R.string.duplicate_deleting),
                    true, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Deletion runs off the main thread. The adapter's list changes are posted to the UI
            // thread, and it is told its data changed after them, in onPostExecute.
            mAdapter.deleteAll();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after the background deletion, so the grid redraws only once
            // the list changes have been applied.
            mAdapter.notifyDataSetChanged();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The no-argument Handler is bound to the main looper here. After 450 ms the screen
            // closes and the completion ad uses the count captured before deletion.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    FullAdsUtil fullAdsUtil = new FullAdsUtil();
                    fullAdsUtil.showFullAdsCustom(DuplicateImageActivity.this, "junkphoto", getString(R.string.duplicate_photo_cleaned), valueToBShown + " " + getString(R.string.duplicate_photo_cleaned_photos), true);
                }
            }, 450);
        }
    }
}
