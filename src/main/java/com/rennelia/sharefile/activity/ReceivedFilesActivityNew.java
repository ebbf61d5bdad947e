/*
 * Lists the files of one received-file category in a three-column grid and lets the user open,
 * select, share or delete them. onCreate reads the category from the launching intent, starts a
 * FetchData task whose callback builds the grouped adapter, and sets up ads. Tapping or
 * long-pressing items toggles paths in the shared files list, which drives the action mode. That
 * mode's menu deletes the selection in a background task, passes it to the sender screen, or
 * selects and deselects everything. On leaving, the number of deleted files and the media type go
 * back to the caller as the result.
 */
package com.rennelia.sharefile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.SenderDeviceActivity;
import com.rennelia.sharefile.Constants;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.FetchData;
import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.adapters.ReceivedRecyclerAdapter;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import engine.app.adshandler.AHandler;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceivedFilesActivityNew extends BaseActivity implements ActionMode.Callback {

  private FetchData fetchTask;
  private ReceivedRecyclerAdapter mAdapter;
  private RecyclerView list;
  private ActionMode mActionMode;
  /**
   * Groups of media items as delivered by FetchData, one inner list per header. The delete task
   * edits it in place and then hands it back to the adapter.
   */
  private List<List<MediaData>> data;
  /**
   * Files actually deleted on this screen. It is returned to the caller as count and subtracted
   * from the starting fileCount for the title.
   */
  private int deletedCount;
  /**
   * The current selection. add toggles membership, so a path is never held twice, and the action
   * mode is open only while this is non-empty.
   */
  private ArrayList<File> files = new ArrayList<>();
  /**
   * Set from the launching intent. -1 means no category was given, and setUI then finishes the
   * activity.
   */
  private int mediaType = -1;
  private String mediaDirectory = null;
  private ProgressDialog progress;
  private AHandler aHandler;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setUI();
    doSearch();
    doEngineWork();
  }

  /**
   * With a selection, back only clears it. Otherwise the screen closes with RESULT_OK carrying
   * deletedCount and mediaType, which the caller's onActivityResult uses to lower its category
   * count; this also happens when nothing was deleted, with a count of 0.
   */
  @Override public void onBackPressed() {
    if (files.size() > 0) {
      clearSelection();
    } else {
      Intent i = new Intent();
      i.putExtra("count", deletedCount);
      i.putExtra("mediaType", mediaType);
      setResult(Activity.RESULT_OK, i);
      super.onBackPressed();
    }
  }

  /**
   * The item's path is toggled in the selection first, so the check mark then follows the new
   * membership. The first selected item starts the action mode and removing the last one finishes
   * it. The title shows the running size, e.g. three picks give "3 selected".
   */
  private void onListItemSelect(MediaData mData, View v) {
    add(mData.getMediaPath());
    View checkView = v.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
    if (isExist(mData.getMediaPath())) {
      checkView.setVisibility(View.VISIBLE);
    } else {
      checkView.setVisibility(View.GONE);
    }

    boolean hasSelection = files.size() > 0;
    if (hasSelection && mActionMode == null) {
      mActionMode = startSupportActionMode(ReceivedFilesActivityNew.this);
    } else if (!hasSelection && mActionMode != null) {
      mActionMode.finish();
      setNullToActionMode();
    }

    if (mActionMode != null) {
      mActionMode.setTitle(String.valueOf(files.size()) + " selected");
    }
  }

  /**
   * Only drops the reference; callers that need the mode closed call finish on it themselves.
   */
  public void setNullToActionMode() {
    if (mActionMode != null) {
      mActionMode = null;
    }
  }

  @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    mode.getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  /**
   * On Lollipop and later the status bar is recoloured while selecting. Delete and copy sit in the
   * overflow below API 11 and are always on the bar otherwise.
   */
  @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Change status bar color when multi-select files
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    if (Build.VERSION.SDK_INT < 11) {
      MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItemCompat.SHOW_AS_ACTION_NEVER);
      MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_copy), MenuItemCompat.SHOW_AS_ACTION_NEVER);
    } else {
      MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
      MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_copy), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }
    return true;
  }

  @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    if (item.getItemId() == R.id.action_delete) {
      progress = new ProgressDialog(this);
      progress.setCancelable(false);
      progress.setTitle(getString(R.string.moving_backups));
      progress.setIndeterminate(true);
      progress.show();

      // The delete runs in the background while the dialog shows. Its onPostExecute refreshes the
      // list and title once files, data and deletedCount are settled, then finishes the mode.
      new DeleteFiles(mode).execute();
    } else if (item.getItemId() == R.id.action_copy) {
      // share starts the sender screen and finishes this activity, so the mode is closed right
      // after.
      share();
      mode.finish();
    } else if (item.getItemId() == R.id.action_select_all) {
      // Select all visits every item in every group and adds only paths not yet selected, because
      // add toggles and would otherwise unselect them.
      for (List<MediaData> mediaDatas : data) {
        for (int i = 0; i < mediaDatas.size(); i++) {
          MediaData mData = mediaDatas.get(i);
          if (mActionMode != null) {
            if (!isExist(mData.getMediaPath()))
              add(mData.getMediaPath());
          }
        }
      }

      mAdapter.notifyDataSetChanged();
      if (mActionMode != null) {
        mActionMode.setTitle(String.valueOf(files.size()) + " selected");
      }
    } else if (item.getItemId() == R.id.action_deselect_all) {
      // Deselect all relies on the same toggle: calling add on a path that is already selected
      // removes it, which leaves the selection empty.
      for (List<MediaData> mediaDatas : data) {
        for (int i = 0; i < mediaDatas.size(); i++) {
          MediaData mData = mediaDatas.get(i);
          if (mActionMode != null) {
            if (isExist(mData.getMediaPath()))
              add(mData.getMediaPath());
          }
        }
      }

      mAdapter.notifyDataSetChanged();
      if (mActionMode != null) {
        mActionMode.setTitle(String.valueOf(files.size()) + " selected");
      }
    }
    return true;
  }

  /**
   * When the user closes the mode with items still picked, the selection is dropped and the grid
   * redrawn so the check marks disappear. After a delete the list is already empty, so this is
   * skipped.
   */
  @Override public void onDestroyActionMode(ActionMode mode) {
    if (files.size() > 0) {
      clearSelection();
    }
  }

  private void setUI() {
    setContentView(R.layout.activity_search);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // mediaType and mediaDirectory both feed FetchData in doSearch, so they are read here before
    // the search starts.
    mediaType = getIntent().getIntExtra("mediaType", -1);
    mediaDirectory = getIntent().getStringExtra("mediaDirectory");

    // The title uses the count the caller passed in, not a fresh count. The delete task later
    // subtracts deletedCount from this same extra.
    setTitle(getString(R.string.file_count, getIntent().getStringExtra("fileType"), getIntent().getIntExtra("fileCount", 0)));
    if (mediaType == -1) {
      finish();
    }
  }

  public ReceivedRecyclerAdapter getAdapter() {
    return mAdapter;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  private void doSearch() {
    showProgressDialog();
    list = findViewById(R.id.list);

    int spanCount = 3; // 3 columns
    GridLayoutManager gridLayoutManager = new WrapContentGridLayoutManager(this, spanCount);

    if (list != null) {
      list.setVisibility(View.VISIBLE);
      list.setLayoutManager(gridLayoutManager);
    }

    showProgressDialog();

    // A new fetch is created only when none exists or the previous one has finished, so a running
    // search is never started a second time.
    if (fetchTask == null || fetchTask.getStatus() == AsyncTask.Status.FINISHED) {
      fetchTask = new FetchData(ReceivedFilesActivityNew.this, new FetchData.IProgressUpdateSearchNew() {
        // Results arrive here. data is kept for selection and deletion and the progress dialog is
        // hidden. Null or empty results only show a toast and leave mAdapter null.
        @Override public void onUpdate(int progress, List<String> header, List<List<MediaData>> data) {
          ReceivedFilesActivityNew.this.data = data;
          hideProgressDialog();
          if (data == null || data.size() == 0) {
            showToast(R.string.no_data);
          } else {
            mAdapter = new ReceivedRecyclerAdapter(ReceivedFilesActivityNew.this, header, data);
            mAdapter.setOnItemClickListener(new ReceivedRecyclerAdapter.OnItemClickListener() {
              @Override
              public void onItemClick(View view, int groupPosition, int childPosition, int mediaThumbSize, long count) {
                // The positions index the same data object given to the adapter: groupPosition
                // picks the header's list and childPosition the item within it.
                MediaData mData = data.get(groupPosition).get(childPosition);
                System.out.println("ReceivedFilesActivityNew.onItemClick " + mData.getMediaMimeType());
                // While the action mode is open, a tap toggles selection instead of opening the
                // file.
                if (mActionMode != null) {
                  onListItemSelect(mData, view);
                } else {
                  // Open file, or launch the app if an installed APK was tapped
                  if (mData.getMediaType() == MediaConstants.MEDIA_APK) {
                    // For an APK whose package is installed, the app is launched. Otherwise the
                    // file itself is handed to FileUtils.openFile with its MIME type.
                    if (isPackageInstalled(mData.getAppPackage())) {
                      launchApplication(mData.getAppPackage());
                    } else {
                      FileUtils.openFile(ReceivedFilesActivityNew.this, mData.getMediaPath(), mData.getMediaMimeType());
                    }
                  } else {
                    FileUtils.openFile(ReceivedFilesActivityNew.this, mData.getMediaPath(), mData.getMediaMimeType());
                  }
                }
              }
            });

            // A long press always toggles selection and, on the first item, starts the action
            // mode.
            mAdapter.setOnItemLongClickListener(new ReceivedRecyclerAdapter.OnItemLongClickListener() {
              @Override
              public void onItemClick(View view, int groupPosition, int childPosition, int mediaThumbSize, long count) {
                MediaData mData = data.get(groupPosition).get(childPosition);
                onListItemSelect(mData, view);
              }
            });

            mAdapter.setLayoutManager(gridLayoutManager);
            list.setAdapter(mAdapter);
          }
        }

        @Override
        public void onUpdate(int progress, List<MediaData> data, String data_header, List<MediaData> file_data) {

        }
      }, mediaType, mediaDirectory);

      fetchTask.execute(1003, mediaType);
    }
  }

  /**
   * getPackageInfo throws NameNotFoundException for a package not on the device, and that is the
   * only case mapped to false.
   */
  private boolean isPackageInstalled(String packageName) {
    try {
      getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Any exception while starting the launch intent is swallowed, so a failed launch does nothing
   * visible.
   */
  private void launchApplication(String packageName) {
    try {
      Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
      startActivity(launchIntent);
    } catch (Exception e) {
    }
  }

  /**
   * A copy of the selection goes to the sender screen as files_list. The activity then finishes
   * without setting a result, so the caller gets no RESULT_OK and keeps its counts.
   */
  private void share() {
    Intent i = new Intent(this, SenderDeviceActivity.class);
    i.putExtra("files_list", new ArrayList<>(files));
    startActivity(i);
    finish();
  }

  /**
   * Builds a dialog titled with the file name that shows the size, full path and last-modified
   * date, each through a formatted string resource.
   */
  private void showFileInfo(MediaData mediaData) {
    StringBuilder sb = new StringBuilder();
    File file = new File(mediaData.getMediaPath());
    String name = file.getName();

    sb.append(getString(R.string.size_s, FileUtils.formatFileSize(file))).append("\n\n")
        .append(getString(R.string.path_s, mediaData.getMediaPath())).append("\n\n")
        .append(getString(R.string.date_s, FileUtils.getDate(file.lastModified()))).append("\n");

    new AlertDialog.Builder(this).setTitle(name).setMessage(sb).setPositiveButton(android.R.string.ok, null).show();
  }

  public void add(String absolutePath) {
    add(new File(absolutePath));
  }

  /**
   * Toggles membership. File equality compares paths, so the same path given twice removes it
   * again.
   */
  public void add(File file) {
    if (files.contains(file)) {
      files.remove(file);
    } else {
      files.add(file);
    }
  }

  public boolean isExist(File file) {
    return files.contains(file);
  }

  public boolean isExist(String absolutePath) {
    return isExist(new File(absolutePath));
  }

  /**
   * mActionMode is only nulled here, not finished. mAdapter must already exist, which holds
   * whenever a selection does, since items can only be picked through the adapter's listeners.
   */
  private void clearSelection() {
    setNullToActionMode();
    files.clear();
    mAdapter.notifyDataSetChanged();
  }

  private class DeleteFiles extends AsyncTask<Void, String, Boolean> {

    private final ActionMode mode;

    DeleteFiles(ActionMode mode) {
      this.mode = mode;
    }

    /**
     * Each selected file is deleted on the background thread, and each success posts a task to the
     * UI thread that updates data, the headers and deletedCount. lastModified is read before
     * deleting because File.lastModified returns 0 once the file is gone.
     */
    @Override protected Boolean doInBackground(Void... params) {
      for (File file : files) {
        long lastModified = file.lastModified();

        if (file.delete()) {
          // data and the headers are what the grid shows, so they change on the UI thread.
          runOnUiThread(new Runnable() {
            @Override public void run() {
              // Groups are walked from last to first, so removing an emptied group and its header
              // at index i does not shift the groups still to be visited.
              for (int i = data.size() - 1; i >= 0; i--) {
                List<MediaData> mediaDatas = data.get(i);

                boolean removed = false;
                for (MediaData mediaData : mediaDatas) {
                  if (mediaData.getMediaPath().equals(file.getAbsolutePath())) {
                    // The loop breaks right after the removal, so the for-each iterator never
                    // advances over the changed list.
                    mediaDatas.remove(mediaData);

                    // A media-scanner broadcast for the deleted path lets the system media index
                    // drop its entry.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(mediaData.getMediaPath())));
                    sendBroadcast(intent);
                    removed = true;
                    break;
                  }
                }

                if (!removed) {
                  continue;
                }

                // A group left empty loses both its list and its header at the same index, which
                // keeps headers and data aligned.
                if (mediaDatas.size() == 0) {
                  // Empty
                  data.remove(mediaDatas);
                  mAdapter.getHeaders().remove(i);
                } else {
                  List<String> headers = mAdapter.getHeaders();

                  // The header is rebuilt from the deleted file's modification date and the
                  // group's new size. For example, a day holding 4 files that loses one gets the
                  // formatted weekday, month, day and year followed by "  (3)".
                  SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE  MMM dd, yyyy");
                  String formattedDate = outputFormat.format(new Date(lastModified));

                  // Update
                  try {
                    headers.set(i, outputFormat.format(outputFormat.parse(formattedDate)) + "  (" + mediaDatas.size() + ")");
                  } catch (ParseException e) {
                    e.printStackTrace();
                  }
                }
              }
              // deletedCount counts only successful deletes. A file whose delete returns false
              // posts nothing and stays in files until the list is cleared.
              deletedCount++;
            }
          });
        }
      }
      return true;
    }

    /**
     * The selection is cleared, the adapter gets the edited data, and the title shows the starting
     * count minus deletedCount: 5 files with 2 deleted shows 3. At 0 the screen goes back, and
     * because files is now empty, onBackPressed returns the result instead of just clearing a
     * selection.
     */
    @Override protected void onPostExecute(Boolean result) {
      if (result) {
        Toast.makeText(ReceivedFilesActivityNew.this, "Files Deleted Successfully", Toast.LENGTH_SHORT).show();
        progress.dismiss();
        setNullToActionMode();
        files.clear();
        mAdapter.updateList(data);
        int newCount = getIntent().getIntExtra("fileCount", 0) - deletedCount;
        setTitle(getString(R.string.file_count, getIntent().getStringExtra("fileType"), newCount));
        if (newCount == 0) {
          onBackPressed();
        }
      }

      // The mode is finished after the list is updated. onDestroyActionMode then finds the
      // selection empty and does nothing more.
      mode.finish();
    }
  }

  /**
   * GridLayoutManager that logs instead of crashing on an IndexOutOfBoundsException during layout.
   */
  public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
      super(context, spanCount);
    }

    /**
     * Only IndexOutOfBoundsException is caught and logged, which ends that layout pass; any other
     * exception still propagates.
     */
    @Override public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
      try {
        super.onLayoutChildren(recycler, state);
      } catch (IndexOutOfBoundsException e) {
        Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
      }
    }
  }

  //======================================Ad Methods==========================================
  private void doEngineWork() {
    // Same ad setup as the category screen, but with an adaptive banner. aHandler stays null when
    // ads are off.
    if (Constants.IS_ADS_FILE) {
      aHandler = AHandler.getInstance();
      LinearLayout mAdView = findViewById(R.id.adsbanner);
      if (FileUtils.isNetworkConnected(this) && mAdView != null) {
        mAdView.setVisibility(View.VISIBLE);
        mAdView.addView(aHandler.getAdaptiveBanner(ReceivedFilesActivityNew.this));
      }
    }
  }

  private void showFullAd() {
    // Requires doEngineWork to have set aHandler. Each call rechecks the ad switch and
    // connectivity.
    if (Constants.IS_ADS_FILE && FileUtils.isNetworkConnected(this)) {
      if (aHandler != null) {
        aHandler.showFullAds(this, false);
      }
    }
  }
}
