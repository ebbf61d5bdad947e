/*
 * Shows transfer history in a RecyclerView, either one row per device or a flat list of transfers
 * under date header rows, and deletes entries on request. Once the view exists, the history list
 * is taken from the hosting DeviceAndHistoryActivity, and setUpAdapter picks the view from the
 * type argument. createHistoryData and deleteData each run an AsyncTask on the thread pool.
 * deleteData edits the shared history maps, saves or removes them through Prefs, then asks the
 * activity to reload. The fragment passes itself to HistoryAdapter as its OnDeleteListener.
 */
package com.app.share.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.DeviceAndHistoryActivity;
import com.app.share.adapter.DeviceHistoryAdapter;
import com.app.share.adapter.HistoryAdapter;
import com.app.share.interfaces.OnDeleteListener;
import com.app.share.models.TransferDataHistory;
import com.app.share.models.TransferFileData;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class DeviceHistoryFragment.
 */
public class DeviceHistoryFragment extends Fragment implements OnDeleteListener {

    /**
     * The Constant ARG_SECTION_NUMBER.
     */
    private static final String ARG_SECTION_NUMBER = "type";

    /**
     * The Constant ARG_DEVICE_NAME.
     */
    private static final String ARG_DEVICE_NAME = "device_name";

    /**
     * The Constant ALL_DEVICE.
     */
    public static final int ALL_DEVICE = 0;

    /**
     * The Constant ALL_TRANSFER.
     */
    public static final int ALL_TRANSFER = 1;

    /**
     * The Constant DELETE_FILE.
     */
    private static final String DELETE_FILE = "delete_file";

    /**
     * The Constant DELETE_HISTORY.
     */
    private static final String DELETE_HISTORY = "delete_history";

    /**
     * The Constant DELETE_BOTH.
     */
    private static final String DELETE_BOTH = "delete_both";

    /**
     * The recycler view.
     */
    private RecyclerView recyclerView;

    /**
     * The histories.
     */
    private List<TransferDataHistory> histories;

    /**
     * New instance.
     *
     * @param type the type
     * @return the device history fragment
     */
    public static DeviceHistoryFragment newInstance(int type) {
        // type should be ALL_DEVICE or ALL_TRANSFER; any other value leaves the list without an
        // adapter.
        DeviceHistoryFragment fragment = new DeviceHistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, type);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view is a bare RecyclerView, which onViewCreated casts back.
        return new RecyclerView(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBackgroundColor(Color.WHITE);
        // Requires the host to be DeviceAndHistoryActivity. This holds the activity's own list
        // object, so deleteData's edits change the data the activity sees.
        histories = ((DeviceAndHistoryActivity) getActivity()).historyList;
        setUpAdapter();
    }

    /**
     * Sets the up adapter.
     */
    protected void setUpAdapter() {
        // Reads the argument set by newInstance.
        int type = getArguments().getInt(ARG_SECTION_NUMBER);

        switch (type) {
            //show all available device list with total transfer file data
            case ALL_DEVICE:
                recyclerView.setAdapter(new DeviceHistoryAdapter(histories));
                break;

            //show all transfer file data with sent and receive type
            case ALL_TRANSFER:
                createHistoryData(null);
                break;
        }
    }

    /**
     * Sets the history adapter.
     *
     * @param transferFileDataList the new history adapter
     */
    private void setHistoryAdapter(List<TransferFileData> transferFileDataList) {
        // Skipped when the view is gone before the task finishes. A null list from doInBackground
        // is passed on as it is.
        if (getView() != null) {
            recyclerView.setAdapter(new HistoryAdapter(
                    getContext(),
                    transferFileDataList,
                    AppPreference.getInstance(getContext()).getUserName(),
                    this));
        }
    }

    /**
     * Show progress dialog.
     */
    private void showProgressDialog() {
        ((BaseActivity) getActivity()).showProgressDialog();
    }

    /**
     * Hide progress dialog.
     */
    private void hideProgressDialog() {
        ((BaseActivity) getActivity()).hideProgressDialog();
    }

    @Override
    public void onDeleteFile(TransferFileData transferFileData) {
        // Each of the three callbacks maps to one deleteData mode: remove files only, the history
        // entry only, or both.
        deleteData(transferFileData, DELETE_FILE);
    }

    @Override
    public void onDeleteHistory(TransferFileData transferFileData) {
        deleteData(transferFileData, DELETE_HISTORY);
    }

    @Override
    public void onDeleteBoth(TransferFileData transferFileData) {
        deleteData(transferFileData, DELETE_BOTH);
    }

    /**
     * Builds the transfer list grouped by date, newest first, for one device
     * or for all devices when deviceName is null, and shows it.
     */
    protected void createHistoryData(String deviceName) {

        new AsyncTask<String, Void, List<TransferFileData>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<TransferFileData> doInBackground(String... params) {
                // No history gives a null list instead of an empty one.
                if (histories == null || histories.size() == 0)
                    return null;

                List<TransferFileData> list = null;
                String deviceName = params[0];
                Map<String, List<TransferFileData>> dataMap = new HashMap<>();
                if (deviceName == null) {
                    for (TransferDataHistory history : histories) {
                        createMap(history, dataMap);
                    }
                } else {
                    // With a device name, only that device's dates are used; an unknown name gives
                    // null.
                    TransferDataHistory dataHistory = getDataHistory(deviceName);
                    if (dataHistory == null)
                        return null;
                    createMap(dataHistory, dataMap);
                }

                // Comparing o2 to o1 sorts dates newest first, using the parsed date rather than
                // the string.
                List<String> dateList = new ArrayList<>(dataMap.keySet());
                Collections.sort(dateList, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return Utils.getDateFromString(o2).compareTo(Utils.getDateFromString(o1));
                    }
                });

                list = new ArrayList<>();
                for (String date : dateList) {
                    List<TransferFileData> fileData = dataMap.get(date);
                    // date header row
                    TransferFileData data = new TransferFileData();
                    // For example, {D1: [a, b], D2: [c]} with D2 newer becomes [header D2, c,
                    // header D1, a, b].
                    data.setType(12);
                    data.setTransferDate(date);
                    list.add(data);
                    list.addAll(fileData);
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<TransferFileData> list) {
                super.onPostExecute(list);
                // The user may have left the screen before the list was built.
                if (getActivity() != null) {
                    // hideProgressDialog casts the activity, so it needs an attached activity.
                    hideProgressDialog();
                }
                setHistoryAdapter(list);
            }

            private TransferDataHistory getDataHistory(String deviceName) {
                // Returns the first history whose device name matches.
                for (TransferDataHistory history : histories) {
                    if (deviceName.equals(history.getDeviceName())) {
                        return history;
                    }
                }
                return null;
            }


            // Merges one device's date lists into dataMap. The same date from two devices ends up
            // in one list, and each list in dataMap is a new ArrayList, so the history's own lists
            // are not changed.
            private void createMap(TransferDataHistory history, Map<String, List<TransferFileData>> dataMap) {
                Map<String, List<TransferFileData>> listMap = history.getListMap();
                if (listMap == null || listMap.size() <= 0) {
                    return;
                }
                for (Map.Entry<String, List<TransferFileData>> entry : listMap.entrySet()) {
                    String date = entry.getKey();
                    List<TransferFileData> value = entry.getValue();
                    List<TransferFileData> dateAddedFileData = dataMap.get(date);
                    if (dateAddedFileData == null) {
                        dateAddedFileData = new ArrayList<>();
                    }
                    dateAddedFileData.addAll(value);
                    dataMap.put(date, dateAddedFileData);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceName);
    }

    /**
     * Delete data.
     *
     * @param transferFileData the transfer file data
     * @param type             the type
     */
    private void deleteData(TransferFileData transferFileData, final String type) {
        new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                // Parameters arrive in the order passed to executeOnExecutor: context, type, then
                // the entry.
                Context context = (Context) params[0];
                String type = (String) params[1];
                TransferFileData transferFileData = (TransferFileData) params[2];
                for (TransferDataHistory history : histories) {
                    String key = transferFileData.getTransferDate();
                    Map<String, List<TransferFileData>> listMap = history.getListMap();
                    // Searches every device's list for the entry's date.
                    List<TransferFileData> forwardFileList = listMap.get(key);
                    if (forwardFileList != null) {
                        for (int i = 0; i < forwardFileList.size(); i++) {
                            TransferFileData file = forwardFileList.get(i);
                            // Stops at the first equal entry, so only one entry in one history is
                            // touched.
                            if (file.equals(transferFileData)) {
                                if (DELETE_FILE.equals(type)) {
                                    deleteFiles(file.getFilePathList());
                                } else if (DELETE_HISTORY.equals(type)) {
                                    // Removing at i is harmless here because the method returns
                                    // right after.
                                    forwardFileList.remove(i);
                                } else if (DELETE_BOTH.equals(type)) {
                                    deleteFiles(file.getFilePathList());
                                    forwardFileList.remove(i);
                                }
                                // An emptied date is dropped. A device left with no dates is
                                // removed from Prefs, otherwise it is saved again under its device
                                // name.
                                if (forwardFileList.size() == 0) {
                                    listMap.remove(key);
                                }
                                if (listMap.size() == 0) {
                                    Prefs.removeObject(context, history.getDeviceName());
                                } else {
                                    Prefs.saveObject(context, history, history.getDeviceName());
                                }
                                return true;
                            }
                        }
                    }
                }
                // Null means nothing matched; onPostExecute treats it like false.
                return null;
            }

            private void deleteFiles(List<String> fileList) {
                for (String path : fileList) {
                    // Only the part before the first ":" is used as the path; for example
                    // "/sdcard/a.jpg:x" deletes /sdcard/a.jpg.
                    File file = new File(path.split(":")[0]);
                    file.delete();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown before the background work. The no-match branch in onPostExecute hides it
                // again.
                showProgressDialog();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (Boolean.TRUE.equals(aBoolean)) {
                    // The static flag is never cleared in this class.
                    isDeleted = true;
                    if (getActivity() != null) {
                        ((DeviceAndHistoryActivity) getActivity()).loadDeviceList(false);
                    }
                } else if (getActivity() != null) {
                    // Nothing was deleted and no reload follows to hide the progress.
                    hideProgressDialog();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext(), type, transferFileData);
    }

    /**
     * Shared by all instances and set only after a successful delete.
     */
    public static boolean isDeleted = false;
}
