/*
 * Shows the device's image folders as a three-column grid and reports taps on a folder to the host
 * activity. onAttach builds the adapter over the shared buffer list and takes the host as the
 * IBucketClick listener, onCreateView binds that adapter to the RecyclerView, and onViewCreated
 * runs init, which queries MediaStore on the calling thread. init turns each image row into a
 * BucketEntry, skips entries already in buffer, counts each new folder's images with
 * searchContent, then hands buffer to the adapter. A tap looks the entry up by position and passes
 * its bucket name to the host.
 */
package com.rennelia.sharefile.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class ImageFolderFragment extends Fragment {
    private BucketGridAdapter mAdapter; // Declare Adapter class
    /**
     * Adapter backing list; it lives as long as the fragment, so entries from an earlier view stay
     * in it and init's contains check skips them when the view is rebuilt.
     */
    private ArrayList<BucketEntry> buffer = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView txt_nodata;
    private FetchData fetchData;
    //Recycler view object
    private RecyclerView recyclerView;
    private IBucketClick iBucketClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabfragment, container, false);


        recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.progressBar);
        txt_nodata = view.findViewById(R.id.txt_nodata);

        // Three tiles per row; the application context is used only for the layout manager.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        // mAdapter is already set here because onAttach runs before onCreateView in the fragment
        // lifecycle.
        recyclerView.setAdapter(mAdapter);
        // Returning true consumes the long press, so it never also counts as a click.
        mAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                return true;
            }
        });
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter maps the clicked position back to the same BucketEntry that was
                // added to buffer in init.
                BucketEntry item = mAdapter.getItem(position);
                if (iBucketClick != null)
                    iBucketClick.onBucketClick(IBucketClick.IMAGE_BUCKET, item.bucketName);
            }
        });
        return view;
    }

    public void clearSelection()
    {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The adapter is built before any view exists, so onCreateView can bind it and init can
        // later fill it through updateList.
        mAdapter = new BucketGridAdapter(getActivity(), 0, buffer, false); // Create Object for adapter
        try {
            // The host must implement IBucketClick; the exception is rethrown with the host's name
            // to make the requirement clear.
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

        // Rows come back with the most recently taken images first, so the first row accepted for
        // an entry supplies its stored image path.
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                DataManager.projectionImage,
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");


        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BucketEntry bucketEntry = new BucketEntry(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                            false);
                    // DATE_ADDED is in seconds and is multiplied to milliseconds, e.g. 60 becomes
                    // 60000.
                    bucketEntry.date_added = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000;

                    // ArrayList.contains compares with BucketEntry.equals, so whether two rows of
                    // one folder merge depends on how that method is defined.
                    if (!buffer.contains(bucketEntry)) {
                        // Runs one more count query per new entry, not per row.
                        bucketEntry.datacount = searchContent(bucketEntry.bucketId);
                        // The entry is kept only if the folder holding its image path still exists
                        // on disk.
                        if (new File(bucketEntry.bucketUrl).getParentFile().exists()) {
                            buffer.add(bucketEntry);
                            //Add items to the List ArrayList
                        }

                    }
                }

            }
            // Without any folder to show, the no-data text replaces the progress bar.
            if (buffer.size() == 0)
                txt_nodata.setVisibility(View.VISIBLE);
            // The progress bar is hidden whether or not any folder was found.
            mAdapter.updateList(buffer);
            progressBar.setVisibility(View.GONE);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Counts the images in one bucket by querying MediaStore with a BUCKET_ID filter and taking
     * the cursor's row count.
     */
    public int searchContent(int bucketid) {
        Cursor cursor = null;
        try {
            String where = MediaStore.Images.Media.BUCKET_ID + " = \"" + bucketid + "\"";

            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID};

            cursor =
                    getActivity().getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, null, null);
            // A null cursor gives a count of 0, as does any exception thrown by the query.
            if (cursor == null) {
                return 0;
            }

            return cursor.getCount();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }


    private void showOptions(final int position) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());

        // Option 0 opens the image with the wildcard MIME type and option 1 shows a details
        // dialog, matching the order of the two labels.
        alert.setItems(new CharSequence[]{getString(R.string.option_view), getString(R.string.option_details),

        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                dialog.dismiss();
                final BucketEntry item = mAdapter.getItem(position);
                if (which == 0) {
                    FileUtils.openFile(getActivity(),
                            item.bucketUrl, "*/*");
                } else if (which == 1) {
                    showFileInfo(item);
                }


            }
        });
        alert.show();
    }

    private void showFileInfo(BucketEntry entry) {
        final StringBuilder info = new StringBuilder();
        final File toDetail = new File(entry.bucketUrl);
        final String title = toDetail.getName();

        // The message holds size, full path and last-modified date, separated by blank lines,
        // under the file's name as title.
        info.append(getString(R.string.size_s, FileUtils.formatFileSize(toDetail)))
                .append("\n\n")
                .append(getString(R.string.path_s, entry.bucketUrl))
                .append("\n\n")
                .append(getString(R.string.date_s, FileUtils.getDate(toDetail.lastModified())))
                .append("\n");


        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null);
        alert.show();
    }

}
