/*
 * Groups the device's videos by MediaStore bucket and shows one tile per folder in a three-column
 * grid. onAttach creates the BucketGridAdapter and takes the host as an IBucketClick;
 * onViewCreated runs init, which walks the MediaStore video rows, keeps one BucketEntry per new
 * entry whose folder still exists, counts that bucket's videos with searchContent, and hands the
 * buffer to the adapter. Tapping a tile reports VIDEO_BUCKET and the bucket name to the host. The
 * query runs on the calling thread, so the grid is filled before init returns.
 */
package com.rennelia.sharefile.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.BucketEntry;
import com.rennelia.sharefile.fmanager.DataManager;
import com.rennelia.sharefile.fmanager.FetchData;
import com.rennelia.sharefile.fmanager.adapters.BucketGridAdapter;
import com.rennelia.sharefile.fmanager.adapters.SpaceItemDecoration;
import com.rennelia.sharefile.fmanager.media.IBucketClick;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class VideosBucketFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private BucketGridAdapter mAdapter;
    private FetchData fetchData;
    private TextView txt_nodata;

    /**
     * The host activity, cast in onAttach; it receives bucket taps.
     */
    private IBucketClick iBucketClick;
    /**
     * Accumulates the entries init keeps and is the same list given to the adapter's constructor
     * and to updateList.
     */
    private ArrayList<BucketEntry> buffer = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tabfragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        progressBar = v.findViewById(R.id.progressBar);
        txt_nodata = v.findViewById(R.id.txt_nodata);
        // Three columns, so for example seven buckets take three rows.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemLongClickListener((parent, view, position, id) -> {
            return true;
        });

        // The null check matters only if onAttach has not set iBucketClick; once it has, a failed
        // cast would already have thrown there.
        mAdapter.setOnItemClickListener((parent, mview, position, id) -> {
            BucketEntry entry = mAdapter.getItem(position);
            if (iBucketClick != null) {
                iBucketClick.onBucketClick(IBucketClick.VIDEO_BUCKET, entry.bucketName);
            }
        });

        return v;
    }

    /**
     * Returns null before onAttach has run.
     */
    public BucketGridAdapter getAdapter() {
        return mAdapter;
    }

    public void clearSelection() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The adapter starts with the empty buffer; videosFragment gives it a reference back to
        // this fragment.
        mAdapter = new BucketGridAdapter(getActivity(), 0, buffer, true);
        mAdapter.videosFragment = this;
        // Rethrows with a message naming the host so a wrong host type fails early, at attach
        // time.
        try {
            iBucketClick = (IBucketClick) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IBucketClick");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        // Newest videos come first, so when several rows fall in one bucket the first one kept is
        // the most recent.
        String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                DataManager.projectionVideo, null, null, orderBy);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BucketEntry entry = new BucketEntry(
                            cursor.getInt(cursor.getColumnIndex(MediaColumns.BUCKET_ID)),
                            cursor.getString(cursor.getColumnIndex(MediaColumns.BUCKET_DISPLAY_NAME)),
                            cursor.getString(cursor.getColumnIndex(MediaColumns.DATA)),
                            false);
                    // MediaStore DATE_ADDED is in seconds; multiplying by 1000 gives milliseconds,
                    // e.g. 1,600,000,000 becomes 1,600,000,000,000.
                    entry.date_added = 1000L * cursor.getLong(cursor.getColumnIndex(MediaColumns.DATE_ADDED));
                    // Duplicates are judged by BucketEntry's equality; only entries not yet
                    // buffered trigger the count query and file check.
                    if (!buffer.contains(entry)) {
                        // One extra MediaStore query per kept candidate, so the cost grows with
                        // the number of buckets.
                        entry.datacount = searchContent(entry.bucketId);
                        File f = new File(entry.bucketUrl);
                        // Keeps a bucket only when the folder holding its file is still on disk.
                        if (f.getParentFile().exists())
                            buffer.add(entry);
                    }
                }
            }

            // Without any folder to show, the no-data text replaces the progress bar.
            if (buffer.size() == 0)
                txt_nodata.setVisibility(View.VISIBLE);
            mAdapter.updateList(buffer);
            progressBar.setVisibility(View.GONE);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Counts the video rows whose BUCKET_ID equals bucketId. Returns 0 when the query yields no
     * cursor or when any exception is caught, since count is set only from getCount.
     */
    public int searchContent(int bucketId) {
        Cursor cursor = null;
        int count = 0;
        try {
            // The id is written into the selection text in quotes rather than passed as a
            // selection argument.
            String selection = MediaStore.Video.Media.BUCKET_ID + " = \"" + bucketId + "\"";
            final String[] projection = {
                    MediaColumns.DATA,
                    MediaColumns.BUCKET_ID
            };
            cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
            if (cursor != null) {
                // Only the row count is needed; the projection keeps each row small.
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    private void showOptions(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(
                new CharSequence[]{getString(R.string.option_view),
                        getString(R.string.option_details)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        BucketEntry entry = mAdapter.getItem(position);
                        if (item == 0) {
                            FileUtils.openFile(getActivity(), entry.bucketUrl, "*/*");
                        } else if (item == 1) {
                            showFileInfo(entry);
                        }
                    }
                });
        builder.show();
    }

    /**
     * Uses bucketUrl, the file path stored for the entry, for size, path and modified date; the
     * title is its file name.
     */
    private void showFileInfo(BucketEntry data) {
        StringBuilder sb = new StringBuilder();
        File file = new File(data.bucketUrl);
        String title = file.getName();
        sb.append(getString(R.string.size_s, FileUtils.formatFileSize(file)));
        sb.append("\n\n");
        sb.append(getString(R.string.path_s, data.bucketUrl));
        sb.append("\n\n");
        sb.append(getString(R.string.date_s, FileUtils.getDate(file.lastModified())));
        sb.append("\n");

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(sb)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
