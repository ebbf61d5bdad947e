/*
 * Shows apps from the app cache database in a four-column grid and marks the ones that already
 * have an APK in the backup folder. An app is backed up when it is tapped or chosen from a
 * long-press menu. onAttach creates the adapter, onCreateView attaches it to the grid, and
 * onViewCreated starts LoadInstalled, which scans backups, loads and sorts the apps off the main
 * thread and hands them to the adapter. backupApp runs ExtractAPK on a one-app list held in
 * selected; ExtractAPK then calls onDone, which marks the row archived and records it in the host
 * BackupActivity, or offers a retry.
 */
package com.rennelia.sharefile.fmanager.appsbackup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.BackupActivity;
import com.rennelia.sharefile.fmanager.adapters.SpaceItemDecoration;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.fmanager.utils.TransitionHelper;
import com.rennelia.sharefile.imagefinder.SingleMediaScanner;

import engine.app.adshandler.AHandler;
import engine.app.campaign.FullAdsUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InstalledAppsFragment extends Fragment implements ExtractAPK.ICallback {
    /**
     * LoadInstalled replaces this list on its worker thread. getList reads it by index and expects
     * those indexes to match the adapter's check flags.
     */
    public List<AppInfo> installed_apps = new ArrayList<>();
    private RecyclerView tabGrid;
    /**
     * Passed by reference to the running ExtractAPK. onDone reads its first entry to build the
     * retry after a failure.
     */
    private List<AppInfo> selected = new ArrayList<>();
    private List<Integer> selected_postns = new ArrayList<>();
    private LoadInstalled loadInstalled;
    private ProgressBar progressBar;
    private TextView txt_nodata;
    /**
     * Package names that have a backup APK. getArchivedFiles fills it, onDone adds to it and
     * refresh removes from it.
     */
    private List<String> archived_packages = new ArrayList<>();
    private AppsBackupRecyclerAdapter gridAdapter;
    private int clickedPosition;
    /**
     * Indexes of the long-press menu entries, in the order showOptions lists them.
     */
    private final int OPEN = 0;
    private final int BACKUP = 1;
    private final int DETAILS = 2;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickedPosition = position;
            AppInfo info = gridAdapter.getItem(position);
            backupApp(info);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            showOptions(position, view);
            return true;
        }
    };


    public InstalledAppsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.apps_fragment, container, false);
        tabGrid = root.findViewById(R.id.tabGrid);


        progressBar = root.findViewById(R.id.progressBar);
        txt_nodata = root.findViewById(R.id.txt_nodata);


        // Lays the grid out in four columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4);
        tabGrid.setLayoutManager(gridLayoutManager);
        tabGrid.setItemAnimator(new DefaultItemAnimator());
        tabGrid.setHasFixedSize(true);
        int spacingInPixels = 10;
        tabGrid.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        // gridAdapter was created in onAttach, which runs before onCreateView, so it is set here.
        tabGrid.setAdapter(gridAdapter);
        gridAdapter.setOnItemLongClickListener(itemLongClickListener);
        gridAdapter.setOnItemClickListener(itemClickListener);

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        gridAdapter = new AppsBackupRecyclerAdapter(getActivity(), installed_apps, AppsBackupRecyclerAdapter.INSTALLED);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts a new load only when there is none or the last one finished, so a view recreated
        // mid-load doesn't start a second one.
        if (loadInstalled == null || loadInstalled.getStatus() == AsyncTask.Status.FINISHED) {
            loadInstalled = new LoadInstalled();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The thread pool lets the load run beside other AsyncTasks instead of queuing
                // behind them on the default serial executor.
                loadInstalled.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadInstalled.execute();
            }
        }
    }

    @Override
    public void onDone(List<AppInfo> apps) {
        // The screen was left while the copy ran: the backup file is written, and there is no
        // screen to mark it on.
        if (getActivity() == null)
            return;

        AHandler.getInstance().showFullAds((AppCompatActivity) getActivity(), false);

        if (apps.size() > 0) {
            ((BackupActivity) getActivity()).backupTaken = true;
            AppInfo info = apps.get(0);
            if (!archived_packages.contains(info.getPackageName()) && !((BackupActivity) getActivity()).lastBackupApps.contains(info)) {
                ((BackupActivity) getActivity()).lastBackupApps.add(info);
            }
            List<String> stringList = new ArrayList<>();
            stringList.add(apps.get(0).getPath());
            new SingleMediaScanner(getContext(), new File(apps.get(0).getPath()));
            new FullAdsUtil().showFullAdsCustom(getActivity(), "appbackup", getString(R.string.backup_success), apps.get(0).getAppName() + ".apk",true);
            // The row of the app just backed up, wherever the backup was started from.
            int backedUpPosition = gridAdapter != null ? gridAdapter.getItemIndex(info) : -1;
            if (backedUpPosition != -1) {
                AppInfo backedUpApp = gridAdapter.getItem(backedUpPosition);
                backedUpApp.setAppArchived(true);
                archived_packages.add(backedUpApp.getPackageName());
                gridAdapter.notifyItemChanged(backedUpPosition);
            }
            // Cleared only on success. On failure, selected keeps the app for the retry below.
            selected.clear();
        } else {
            // Taken now: a later backup replaces the contents of selected before RETRY is tapped.
            final AppInfo failed = selected.get(0);
            Snackbar.make(tabGrid, "Error occurred", Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the failed app. backupApp makes it the only entry of selected again.
                    backupApp(failed);
                }
            }).show();
        }
    }

    public void clearSelection() {
        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
    }

    public void updateList(List<AppInfo> list) {
        if (gridAdapter != null) {
            gridAdapter.updateList(list);
            gridAdapter.notifyDataSetChanged();
            if(list.size()==0)
                txt_nodata.setVisibility(View.VISIBLE);
            else
            {
                txt_nodata.setVisibility(View.GONE);
            }
        }
    }

    /**
     * String.compareTo is case-sensitive, so "Zoom" sorts before "camera".
     */
    private void sort(List<AppInfo> apps_list) {
        if (apps_list.size() > 0) {
            Collections.sort(apps_list, new Comparator<AppInfo>() {
                public int compare(AppInfo a1, AppInfo a2) {
                    return a1.getAppName().compareTo(a2.getAppName());
                }
            });
        }
    }

    /**
     * Backs up every checked app in one ExtractAPK run, or asks the user to pick one when none is
     * checked.
     */
    private void extractList() {
        selected = getList();
        if (selected.size() > 0) {
            new ExtractAPK(this, getActivity()).execute(selected);
        } else {
            Utility.displayMessage(getActivity(), getString(R.string.pls_select));
        }
    }

    /**
     * Returns checked apps in list order and rebuilds selected_postns with their indexes on each
     * call.
     */
    public List<AppInfo> getList() {
        selected_postns.clear();
        List<AppInfo> list = new ArrayList<>();
        for (int i = 0; i < installed_apps.size(); i++) {
            if (gridAdapter.isChecked(i)) {
                list.add(installed_apps.get(i));
                selected_postns.add(i);
            }
        }
        return list;
    }

    private void showOptions(final int position, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence arr[] = new CharSequence[]{
                getString(R.string.option_open),
                getString(R.string.option_backup),
                getString(R.string.option_details)
        };

        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Looks up the item when an option is picked, using the position captured at the
                // long press.
                AppInfo info = gridAdapter.getItem(position);
                if (which == OPEN) {
                    FileUtils.openApplication(getActivity(), info.getPackageName());
                } else if (which == BACKUP) {
                    backupApp(info);
                } else if (which == DETAILS) {
                    TransitionHelper.transitionToActivity((AppCompatActivity) getActivity(), view, info);
                }
            }
        });
        builder.show();
    }

    private void backupApp(AppInfo info) {
        // One app per backup: an earlier failed app is not copied again along with this one.
        selected.clear();
        selected.add(info);
        ExtractAPK extractAPK = new ExtractAPK(this, getActivity());
        extractAPK.setMessage(info.getAppName());
        // Passes selected itself, so the task and the failure path in onDone see the same list.
        extractAPK.execute(selected);

    }

    private class LoadInstalled extends AsyncTask<Void, Void, Void> {
        /**
         * Passed unchanged to fetchApps.
         */
        private boolean SYSTEM_APP = false;
        private boolean INSTALLED = true;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs first so the fetched apps can be flagged. It calls getActivity from this worker
            // thread, so the fragment must stay attached during the load.
            getArchivedFiles();
            installed_apps = AppCacheDBHelper.getInstance(getActivity()).fetchApps(SYSTEM_APP, INSTALLED);
            // With no backups found, each app keeps the archived flag it came with from the
            // database.
            if (archived_packages.size() > 0) {
                for (AppInfo info : installed_apps) {
                    if (archived_packages.contains(info.getPackageName())) {
                        info.setAppArchived(true);
                    } else
                        info.setAppArchived(false);
                }
            }
            sort(installed_apps);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Back on the main thread, the adapter gets the newly fetched list, which replaced the
            // one it was built with.
            gridAdapter.updateList(installed_apps);
            progressBar.setVisibility(View.GONE);
            if (installed_apps.size() == 0)
                txt_nodata.setVisibility(View.VISIBLE);

            else if (getActivity() != null && ((BackupActivity) getActivity()).isNewBackup) {
                backupApp(NewAppBackup.getInstance().getAppInfo());
            }
        }
    }

    private static final class APKFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // The match is case-sensitive, so a name ending in .APK is not listed.
            return name.endsWith(".apk");
        }
    }

    /**
     * Reads the package name from each .apk in the backup folder and keeps it only when the app
     * cache database knows that package. A missing folder makes listFiles return null, which
     * leaves the list empty.
     */
    private void getArchivedFiles() {
        archived_packages.clear();
        File backups = new File(BackupActivity.APK_PATH);
        File[] files = backups.listFiles(new APKFilter());
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null && file.isFile()) {
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);

                    if (packageInfo != null) {
                        AppInfo info = AppCacheDBHelper.getInstance(getActivity()).getAppInfobyPackage(packageInfo.packageName);
                        if (info != null) {
                            info.setPath(file.getAbsolutePath());
                            archived_packages.add(info.getPackageName());
                        }
                    }
                }
            }
        }
    }

    private void newprompt() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb
                .setTitle(getActivity().getResources().getString(R.string.app_name))
                .setMessage("Backup Completed")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setIcon(R.drawable.app_icon)
                .setCancelable(false);
        // The builder keeps the last value, so this dialog can be cancelled despite the false set
        // above.
        adb.setCancelable(true);
        adb.show();
    }

    /**
     * Clears the archived mark for the given apps. Apps not in the shown list (not installed, or
     * filtered out by a search) are skipped.
     */
    public void refresh(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            System.out.println("InstalledAppsFragment.refresh " + app.getPackageName());
            // getItemIndex returns -1 for apps not in the shown list.
            int position = gridAdapter.getItemIndex(app);
            System.out.println("InstalledAppsFragment.refresh " + position);
            if (position == -1)
                continue;
            AppInfo info = gridAdapter.getItem(position);
            info.setAppArchived(false);
            // Removing the name lets a later onDone add this app to lastBackupApps again.
            archived_packages.remove(info.getPackageName());
            gridAdapter.notifyItemChanged(position);
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes move events only. A view with this listener ignores drags while taps still
            // reach it.
            return event.getAction() == MotionEvent.ACTION_MOVE;
        }
    };
}
