/*
 * Shows installed apps in a four-column grid with two sections, and lets the user queue them for
 * sending or act on them. onViewCreated starts LoadInstalled, which reads both app lists from
 * AppCacheDBHelper off the main thread, sorts each by name, stores them in lists and passes the
 * combined list to AppsList. onPostExecute then builds the sectioned adapter and attaches the tap
 * and long-press listeners. A tap adds the app to the SendActivity queue, and a long press opens a
 * dialog to open, back up or show details. Backups run through ExtractAPK, which reports back
 * through onDone.
 */
package com.rennelia.sharefile.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.BackupActivity;
import com.rennelia.sharefile.activity.SendActivity;
import com.rennelia.sharefile.fmanager.adapters.InstalledRecyclerAdapter;
import com.rennelia.sharefile.fmanager.appsbackup.AppCacheDBHelper;
import com.rennelia.sharefile.fmanager.appsbackup.AppInfo;
import com.rennelia.sharefile.fmanager.appsbackup.AppsList;
import com.rennelia.sharefile.fmanager.appsbackup.ExtractAPK;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.fmanager.utils.TransitionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsFragmentRecyleSection extends Fragment implements ExtractAPK.ICallback {

    private RecyclerView list;
    private GridLayoutManager manager;
    private InstalledRecyclerAdapter gridAdapter;
    /**
     * The outer index is the section: 0 holds my apps and 1 holds system apps, the same order as
     * the section titles built in onPostExecute. It stays null until LoadInstalled finishes, and
     * the listeners that read it are only attached after that.
     */
    private List<List<AppInfo>> lists;
    private LoadInstalled loadInstalled;
    /**
     * Apps waiting to be handed to ExtractAPK; showOptions swaps in a fresh list after each
     * execute.
     */
    private List<AppInfo> selected = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Positions of the long-press dialog entries. They index the items array and are compared
     * against the chosen position in onClick.
     */
    private final int OPEN = 0, BACKUP = 1, DETAILS = 2;
    private InstalledRecyclerAdapter.OnItemClickListener itemClickListener = new InstalledRecyclerAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View v, int section, int position, int row, long id) {

            // section and position index lists directly, with section 0 being my apps.
            AppInfo appInfo = lists.get(section).get(position);
            File apk = new File(appInfo.getPath());
            boolean isExists = apk.exists();
            if (isExists) {
                // The send key below is built as a path string, so a '/' in the name would be read
                // as a directory separator. It becomes a space: "A/B Test" turns into "A B Test".
                // This rewrites the name on the shared AppInfo itself.
                if (appInfo.getAppName().contains("/")) {
                    appInfo.setAppName(appInfo.getAppName().replace('/', ' '));
                }
                // The key has the form app:name:apkPath:package. The File only wraps this string,
                // and constructing it creates nothing on disk.
                File file = new File("app:" + appInfo.getAppName() + ":" + appInfo.getPath() + ":" + appInfo.getPackageName());
                // The fly animation plays only when add reports true.
                boolean isAdd = ((SendActivity) getActivity()).add(file, appInfo);
                if (isAdd) {
                    ((SendActivity) getActivity()).animate(v);
                }
                // Redraws every cell whether or not the add succeeded.
                gridAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(v.getContext(), "App not exists", Toast.LENGTH_SHORT).show();
            }

        }
    };

    private InstalledRecyclerAdapter.OnItemLongClickListener itemLongClickListener = new InstalledRecyclerAdapter.OnItemLongClickListener() {
        @Override
        public void onItemClick(View v, int section, int position, int row, long id) {
            AppInfo appInfo = lists.get(section).get(position);
            showOptions(appInfo, v);
        }
    };

    public AppsFragmentRecyleSection() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appsfragment_sectionedgrid, container, false);
        list = view.findViewById(R.id.list);
        // Four columns. The same manager is handed to the adapter in onPostExecute.
        manager = new GridLayoutManager(getActivity(), 4);
        if (list != null) {
            list.setVisibility(View.VISIBLE);
            list.setLayoutManager(manager);
        }
        progressBar = view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // A load starts only when none exists or the last one has finished, so recreating the
            // view during a load doesn't start a second one. An AsyncTask can run only once, so
            // each load gets a new instance.
            if (loadInstalled == null
                    || loadInstalled.getStatus() == AsyncTask.Status.FINISHED) {
                loadInstalled = new LoadInstalled();
                loadInstalled.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class LoadInstalled extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // The call with false as first argument fills the first section, and the call with
            // true fills the second. Both read the cache database on this background thread.
            List<AppInfo> my = AppCacheDBHelper.getInstance(getActivity()).fetchApps(false, true);
            List<AppInfo> system = AppCacheDBHelper.getInstance(getActivity()).fetchApps(true, true);

            sort(my);
            sort(system);

            // lists is replaced rather than cleared, so any earlier adapter keeps its own data
            // until a new adapter is set.
            lists = new ArrayList<>();
            lists.add(my);
            lists.add(system);

            // AppsList gets one flat list, with my apps followed by system apps.
            List<AppInfo> installed = new ArrayList<AppInfo>();
            installed.addAll(my);
            installed.addAll(system);
            AppsList.getInstance().setAppList(getActivity(), installed);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The task can finish after the fragment is detached. Resources and the activity are
            // unavailable then, so the grid is built only while the fragment is added.
            if (isAdded()) {
                List<String> sections = new ArrayList<>();
                sections.add(getResources().getString(R.string.my_apps));
                sections.add(getActivity().getResources().getString(R.string.system_apps));
                gridAdapter = new InstalledRecyclerAdapter(getActivity(), sections, lists);
                gridAdapter.setLayoutManager(manager);
                gridAdapter.setOnItemClickListener(itemClickListener);
                gridAdapter.setOnItemLongClickListener(itemLongClickListener);
                list.setAdapter(gridAdapter);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDone(List<AppInfo> backedUps) {

        // The toast appears only when at least one APK was backed up, and the message is formatted
        // with the backup folder path.
        if (backedUps.size() > 0) {
            Toast.makeText(getActivity(), String.format(getActivity().getResources().getString(R.string.backup_all), BackupActivity.APK_PATH), Toast.LENGTH_LONG).show();
        }

        selected.clear();
    }


    /**
     * Sorts in place by app name with String.compareTo, which is case-sensitive: "Zoom" sorts
     * before "apple" because uppercase letters have lower code points. Empty lists are left
     * untouched.
     */
    private void sort(List<AppInfo> items) {
        if (items.size() > 0) {
            Collections.sort(items, new Comparator<AppInfo>() {

                @Override
                public int compare(AppInfo a, AppInfo b) {
                    return a.getAppName().compareTo(b.getAppName());
                }

            });
        }
    }

    /**
     * Only redraws the grid. Before the first load finishes there is no adapter, so nothing
     * happens.
     */
    public void clearSelection() {
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    private void showOptions(final AppInfo appInfo, final View v) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final CharSequence[] items = new CharSequence[3];
        items[OPEN] = getString(R.string.option_open);
        items[BACKUP] = getString(R.string.option_backup);
        items[DETAILS] = getString(R.string.option_details);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();

                if (item == OPEN) {
                    FileUtils.openApplication(getActivity(), appInfo.getPackageName());
                } else if (item == BACKUP) {

                    // selected is the list handed to ExtractAPK, which keeps it; the next backup
                    // starts a new one. ExtractAPK points the AppInfo it copies at the backup
                    // file, so it gets its own: the listed app keeps the APK path its send key holds.
                    AppInfo backupInfo = new AppInfo(appInfo.getPackageName());
                    backupInfo.setAppName(appInfo.getAppName());
                    backupInfo.setAppVersion(appInfo.getAppVersion());
                    selected.add(backupInfo);
                    ExtractAPK extractAPK = new ExtractAPK(AppsFragmentRecyleSection.this, getActivity());
                    extractAPK.setMessage(appInfo.getAppName());
                    extractAPK.execute(selected);
                    selected = new ArrayList<>();
                } else if (item == DETAILS) {
                    // The tapped view is passed to the transition along with the app.
                    TransitionHelper.transitionToActivity((AppCompatActivity) getActivity(), v, appInfo);
                }
            }
        });
        builder.show();
    }
}
