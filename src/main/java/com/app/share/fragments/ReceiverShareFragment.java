/*
 * Shows progress on the receiving side for a batch of incoming files and records the finished
 * transfer. Once the view exists, the hosting ReceiverShareActivity supplies the FileData list.
 * The activity then pushes progress bundles into onUpdateTransferList and completion bundles into
 * onFileTransferComplete, which change those same list entries in place and refresh the matching
 * adapter row. Each completed file adds a "path:size" entry to an in-memory history. That history
 * is written through Utils when the last index completes or when the fragment is destroyed, then
 * cleared so it is not written twice. Sender name and picture path must be set before that save to
 * be recorded.
 */
package com.app.share.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.share.activity.ReceiverShareActivity;
import com.app.share.adapter.FileTransferRecyclerAdapter;
import com.app.share.models.FileData;
import com.app.share.util.Utils;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReceiverShareFragment extends Fragment {

    private ProgressBar progressBar2;
    private RecyclerView recyclerView;

    /**
     * Same list instance the activity returns, so in-place edits here are visible to it; null
     * until showTransferList runs.
     */
    private List<FileData> fileDataList;

    private FileTransferRecyclerAdapter mFileTransferAdapter;
    private TextView tv_time;
    private TextView tv_transfered_size;
    private TextView tv_total_size;

    /**
     * History entries of the form "path:size"; created lazily on the first entry and reset to null
     * after each save.
     */
    private List<String> mTransferHistoryList;
    private String senderName;
    private String senderPicPath;
    /**
     * Holds the last cumulative byte count from a progress bundle; it is saved as the received
     * total in the history.
     */
    private long totalFileReceivedSize;
    private boolean isDisconnected = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receive_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Must run after initViews, because it uses recyclerView and tv_total_size.
        showTransferList();
    }

    private void initViews(View v) {
        recyclerView = v.findViewById(R.id.recycler_view);
        progressBar2 = v.findViewById(R.id.progressBar2);
        tv_transfered_size = v.findViewById(R.id.tv_transfered_size);
        tv_total_size = v.findViewById(R.id.tv_total_size);
        tv_time = v.findViewById(R.id.tv_time);
    }

    public void showTransferList() {
        Log.d("ReceiverShareFragment", "Hello showTransferList START");

        // Requires the fragment to be attached to a ReceiverShareActivity; any other host fails
        // the cast.
        fileDataList = ((ReceiverShareActivity)getActivity()).getTransferList();
        mFileTransferAdapter = new FileTransferRecyclerAdapter(this, fileDataList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        recyclerView.setAdapter(mFileTransferAdapter);
        // set the adapter

        if (fileDataList.size() > 0) {
            // The batch total is read from the first entry's getTotalFileSize; with an empty list
            // the label is left as laid out.
            tv_total_size.setText(FileUtils.formatFileSize(fileDataList.get(0).getTotalFileSize()) + "\nTotal");
        }

        Log.d("ReceiverShareFragment", "Hello showTransferList END");
    }

    public void onItemClick(int position) {
        // Taps on rows still in progress do nothing; only completed files are opened.
        FileData fileData = fileDataList.get(position);
        if (fileData.isCompleted()){
            FileUtils.openFile(getContext(), fileData.getFilePath(), null);
        }
    }

    public void onUpdateTransferList(Bundle bundle) {
        Log.d("ReceiverShareFragment", "Hello onUpdateTransferList");
        // Progress can arrive before the view has fetched the list; such updates are dropped
        // rather than failing on a null list.
        if(fileDataList == null) {
            return;
        }

        int position = bundle.getInt("POSITION");
        long fileProgress = bundle.getLong("FILE_PROGRESS");
        long fileProgressTotal = bundle.getLong("FILE_PROGRESS_TOTAL");
        String progressTxt = bundle.getString("FILE_PROGRESS_TOTAL_TXT");
        String fileProgressTxt = bundle.getString("FILE_PROGRESS_TXT");
        String timeTxt = bundle.getString("FILE_TIME_TXT");

        totalFileReceivedSize = fileProgressTotal;

        // A zero batch total gives 100 without dividing; otherwise the long values are
        // integer-divided, truncated, and cast to int.
        int totalPercent = (fileDataList.get(0).getTotalFileSize() == 0L) ? 100 :
                (int) (fileProgressTotal / fileDataList.get(0).getTotalFileSize());

        progressBar2.setProgress(totalPercent);
        tv_transfered_size.setText(progressTxt);

        // A negative position updates only the overall bar and size text, not any row.
        if(position >= 0) {
            FileData fileData = fileDataList.get(position);
            int downloadPercent = (fileData.getFileSize() == 0L) ? 100 :
                    (int) (fileProgress / fileData.getFileSize());

            // The formatted size is computed once and cached on the FileData for later updates.
            if(fileData.getFormatFileSize() == null) {
                fileData.setFormatFileSize(FileUtils.formatFileSize(fileData.getFileSize()));
            }

            fileData.setTransferTxt(fileProgressTxt + " / " + fileData.getFormatFileSize());
            fileData.setTransferProgress(downloadPercent);
            // Keeps the adapter in its in-progress mode while rows are still changing.
            mFileTransferAdapter.setComplete(false);
            mFileTransferAdapter.notifyItemChanged(position);

            tv_time.setText(timeTxt);
        }
    }

    public void onFileTransferComplete(Bundle bundle) {
        // A missing POSITION defaults to -1, so the whole method does nothing.
        int position = bundle.getInt("POSITION", -1);
        Log.d("ReceiverShareFragment", "Hello onFileTransferComplete " + position);

        if(position > -1) {
            int size = fileDataList.size();
            FileData fileData = null;

            // An out-of-range index skips the row update; the last-index check below is evaluated
            // separately.
            if (position < size) {
                String filePath = bundle.getString("FILE_PATH");
                fileData = fileDataList.get(position);
                fileData.setCompleted(true);
                fileData.setFilePath(filePath);
                mFileTransferAdapter.notifyItemChanged(position);

                // Adds an entry such as "/sdcard/a.jpg:2048" before any save below, so the last
                // file is included.
                updateTransferList(filePath + ":" + fileData.getFileSize());
            }

            // Finishing the last index ends the batch; for example, with size 3, position 2
            // triggers the dialog, hotspot shutdown and history save.
            if (size > 0 && position == size - 1) {
                mFileTransferAdapter.setComplete(true);
                mFileTransferAdapter.notifyDataSetChanged();
                showCompleteDialog(size);
                ((ReceiverShareActivity)getActivity()).disableHotSpot();
                // Saving clears the history, so the later call in onDestroy finds nothing to
                // write.
                saveTransferHistory(getContext());
            }

            // fileData is non-null only when the position was in range; its path was set from the
            // bundle just above.
            if (fileData != null) {
                // let the media scanner index the received file
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(new File(fileData.getFilePath())));
                getActivity().sendBroadcast(intent);
            }
        }
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderPicPath(String senderPicPath) {
        this.senderPicPath = senderPicPath;
    }

    public boolean isCompleted() {
        // Valid only after showTransferList has created the adapter.
        return mFileTransferAdapter.isComplete();
    }

    public void updateTransferList(String historyEntry) {
        if(mTransferHistoryList == null) {
            mTransferHistoryList = new ArrayList<>();
        }
        // Duplicate entries are kept as separate items.
        mTransferHistoryList.add(historyEntry);
    }

    private void saveTransferHistory(Context ctx) {
        if(mTransferHistoryList == null) {
            return;
        }
        // Passes the sender details and the total from the last progress update, together with the
        // collected entries.
        Utils.saveTransferHistory(ctx, false, senderName,
                senderPicPath, totalFileReceivedSize, mTransferHistoryList);
        mTransferHistoryList = null;
    }

    private void showCompleteDialog(int fileCount) {
        // The file count selects the plural form and is also the format argument of the message.
        new AlertDialog.Builder(getActivity()).setMessage(getResources()
                .getQuantityString(R.plurals.receive_success_message, fileCount, fileCount))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void setDisconnected(boolean disconnected) {
        this.isDisconnected = disconnected;
    }

    public boolean isDisconnected() {
        return isDisconnected;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes any history not yet saved, for example when the view is left before the last file
        // completes; if the history was already saved, this does nothing.
        saveTransferHistory(getContext());
    }
}
