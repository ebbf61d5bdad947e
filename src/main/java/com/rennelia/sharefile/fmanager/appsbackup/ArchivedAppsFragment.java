package com.rennelia.sharefile.fmanager.appsbackup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.BackupActivity;
import com.rennelia.sharefile.fmanager.adapters.SpaceItemDecoration;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.fmanager.utils.TransitionHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the backup APKs found in the backup folder, one row per file, and restores (installs),
 * shares, deletes or shows them from taps or the long-press menu.
 */
public class ArchivedAppsFragment extends Fragment {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Every backup in the folder, sorted by name. The grid may show a search-filtered copy of it.
     */
    public List<AppInfo> archivedApps = new ArrayList<>();
    private List<AppInfo> shownApps = new ArrayList<>();
    private RecyclerView tabGrid;
    private LoadArchived loadArchived;
    private ProgressBar progressBar;
    private TextView txt_nodata;
    private AppsBackupRecyclerAdapter gridAdapter;
    private final int RESTORE = 0;
    private final int SHARE = 1;
    private final int DELETE = 2;
    private final int DETAILS = 3;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            restoreApp(gridAdapter.getItem(position));
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            showOptions(position, view);
            return true;
        }
    };

    public ArchivedAppsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.apps_fragment, container, false);
        tabGrid = root.findViewById(R.id.tabGrid);
        progressBar = root.findViewById(R.id.progressBar);
        txt_nodata = root.findViewById(R.id.txt_nodata);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4);
        tabGrid.setLayoutManager(gridLayoutManager);
        tabGrid.setItemAnimator(new DefaultItemAnimator());
        tabGrid.setHasFixedSize(true);
        int spacingInPixels = 10;
        tabGrid.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        tabGrid.setAdapter(gridAdapter);
        gridAdapter.setOnItemLongClickListener(itemLongClickListener);
        gridAdapter.setOnItemClickListener(itemClickListener);

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        gridAdapter = new AppsBackupRecyclerAdapter(getActivity(), shownApps, AppsBackupRecyclerAdapter.ARCHIVED);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loadArchived == null || loadArchived.getStatus() == AsyncTask.Status.FINISHED) {
            loadArchived = new LoadArchived(getActivity().getApplicationContext());
            loadArchived.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Shows the given apps, a search-filtered copy of archivedApps, which itself stays whole.
     */
    public void updateList(List<AppInfo> list) {
        if (gridAdapter != null) {
            shownApps = list;
            gridAdapter.updateList(list);
            gridAdapter.notifyDataSetChanged();
            if (list.size() == 0)
                txt_nodata.setVisibility(View.VISIBLE);
            else
                txt_nodata.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the backups just made, whose paths point at the new APK files. A file already listed,
     * such as a backup written over an older one of the same name, is not added twice.
     */
    public void refresh(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            File file = new File(app.getPath());
            if (file.isFile() && indexOfPath(archivedApps, file.getAbsolutePath()) == -1) {
                AppInfo info = getArchivedApp(getActivity(), file);
                if (info != null) {
                    archivedApps.add(info);
                }
            }
        }
        sort(archivedApps);
        updateList(new ArrayList<>(archivedApps));
    }

    private void showOptions(final int position, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence arr[] = new CharSequence[]{
                getString(R.string.option_restore),
                getString(R.string.share),
                getString(R.string.delete),
                getString(R.string.option_details)
        };

        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppInfo info = gridAdapter.getItem(position);
                // which is the index into arr, so the four constants must follow its order.
                if (which == RESTORE) {
                    restoreApp(info);
                } else if (which == SHARE) {
                    List<String> paths = new ArrayList<>();
                    paths.add(info.getPath());
                    ((BackupActivity) getActivity()).MultiShare(paths, APK_MIME_TYPE);
                } else if (which == DELETE) {
                    deleteApp(info);
                } else if (which == DETAILS) {
                    TransitionHelper.transitionToActivity((AppCompatActivity) getActivity(), view, info);
                }
            }
        });
        builder.show();
    }

    /**
     * Hands the APK to the package installer (ACTION_VIEW); FileUtils shows a toast when nothing
     * answers.
     */
    private void restoreApp(AppInfo info) {
        FileUtils.openFile(getActivity(), info.getPath(), APK_MIME_TYPE);
    }

    private void deleteApp(AppInfo info) {
        File file = new File(info.getPath());
        if (!file.delete()) {
            Utility.displayMessage(getActivity(), getString(R.string.backup_delete_failed));
            return;
        }
        archivedApps.remove(indexOfPath(archivedApps, info.getPath()));
        // The grid shows its own copy, which may be filtered, so the row leaves it as well.
        int shown = indexOfPath(shownApps, info.getPath());
        if (shown != -1) {
            shownApps.remove(shown);
        }
        updateList(shownApps);

        // The installed tab clears its backed-up mark once no backup of the package is left.
        boolean otherBackupLeft = false;
        for (AppInfo app : archivedApps) {
            if (app.getPackageName().equals(info.getPackageName())) {
                otherBackupLeft = true;
                break;
            }
        }
        if (!otherBackupLeft) {
            BackupActivity activity = (BackupActivity) getActivity();
            activity.deletedApps.add(info);
            activity.fileDeleted = true;
        }
    }

    /**
     * Position of the entry for the given file, or -1. Entries are told apart by path, since
     * AppInfo equality is by package and one package can have several backups.
     */
    private static int indexOfPath(List<AppInfo> list, String path) {
        for (int i = 0; i < list.size(); i++) {
            if (path.equals(list.get(i).getPath())) {
                return i;
            }
        }
        return -1;
    }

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
     * The app a backup file holds, with its path, version and size taken from the file. Name and
     * icon come from the cache DB; a package the cache does not know is read from the APK itself.
     * Returns null for a file that is not a readable APK.
     */
    private static AppInfo getArchivedApp(Context context, File file) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (packageInfo == null) {
            return null;
        }
        AppCacheDBHelper dbHelper = AppCacheDBHelper.getInstance(context);
        AppInfo info = dbHelper.getAppInfobyPackage(packageInfo.packageName);
        if (info == null) {
            // Label and icon are loaded from the file once the source dirs point at it.
            packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
            packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
            info = dbHelper.createAppInfo(packageInfo, packageManager);
        }
        info.setPath(file.getAbsolutePath());
        info.setAppVersion(packageInfo.versionCode);
        info.setAppSize(file.length());
        info.setAppArchived(true);
        return info;
    }

    private static final class APKFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".apk");
        }
    }

    private class LoadArchived extends AsyncTask<Void, Void, List<AppInfo>> {
        private Context context;

        LoadArchived(Context context) {
            this.context = context;
        }

        @Override
        protected List<AppInfo> doInBackground(Void... params) {
            List<AppInfo> apps = new ArrayList<>();
            // listFiles returns null when the folder is missing or cannot be read: no backups then.
            File[] files = new File(BackupActivity.APK_PATH).listFiles(new APKFilter());
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        AppInfo info = getArchivedApp(context, file);
                        if (info != null) {
                            apps.add(info);
                        }
                    }
                }
            }
            sort(apps);
            return apps;
        }

        @Override
        protected void onPostExecute(List<AppInfo> apps) {
            super.onPostExecute(apps);
            archivedApps = apps;
            progressBar.setVisibility(View.GONE);
            updateList(new ArrayList<>(archivedApps));
        }
    }
}
