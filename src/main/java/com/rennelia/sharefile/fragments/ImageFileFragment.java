/*
 * Loads images in the background with FetchData and shows them in a GridRecyclerAdapter built when
 * the fragment attaches. onAttach creates the adapter over the local data list, onCreateView wires
 * the grid and both click listeners, and onViewCreated starts the fetch, whose onUpdate callback
 * swaps the adapter's list and hides the progress bar. A tap changes SendActivity's selection,
 * while a long press opens a view-or-details dialog. The click handler casts the host to
 * SendActivity, so this fragment needs that activity.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.SendActivity;
import com.rennelia.sharefile.fmanager.FetchData;
import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.adapters.GridRecyclerAdapter;
import com.rennelia.sharefile.fmanager.adapters.SpaceItemDecoration;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.fmanager.utils.TransitionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of images from FetchData, three per row: all images, or with the "loadBucket" argument the
 * images of the bucket named FetchData.imageBucketName. A tap adds the image to SendActivity's
 * selection and updates the tile's check mark in place.
 */
public class ImageFileFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView txt_nodata;
    private GridRecyclerAdapter mAdapter;
    /**
     * Empty list the adapter starts with; getList returns it only while no adapter exists yet.
     */
    private List<MediaData> data = new ArrayList<>();
    /**
     * Kept across view rebuilds so that a second load is not started while one is still running.
     */
    private FetchData fetchData;

    private boolean loadBucket = false;

    public ImageFileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read before onViewCreated picks the fetch type from it.
            loadBucket = arguments.getBoolean(ImagesFragment.KEY_LOADBUCKET);
        }
        View v = inflater.inflate(R.layout.tabfragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        progressBar = v.findViewById(R.id.progressBar);
        txt_nodata = v.findViewById(R.id.txt_nodata);
        // Three columns, with SpaceItemDecoration adding the gap between tiles.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        // mAdapter comes from onAttach, which runs before onCreateView.
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemLongClickListener((parent, view, position, id) -> {
            showOptions(position, view);
            // Returning true consumes the long press, so the ordinary click listener is not fired
            // as well.
            return true;
        });

        mAdapter.setOnItemClickListener((parent, mview, position, id) -> {
            MediaData media = mAdapter.getItem(position);

            // The selection is keyed by the media path, which is the same key isExist checks
            // below.
            boolean isAdded = ((SendActivity) getActivity()).add(media.getMediaPath(), media);
            if (isAdded) {
                ((SendActivity) getActivity()).animate(mview);
            }
            // The tile's check mark is set in place from the selection state after the call,
            // without rebinding the grid.
            View checkTextView = mview.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            if (((SendActivity) getActivity()).isExist(media.getMediaPath())) {
                checkTextView.setVisibility(View.VISIBLE);
            } else {
                checkTextView.setVisibility(View.GONE);
            }
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAdapter = new GridRecyclerAdapter(getActivity(), data);
        // Photos show as bare tiles, without the file name.
        mAdapter.enableTitle(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new fetch runs only when none exists or the last one finished; a view rebuilt during a
        // running fetch reuses it, and its callback reaches the new views because it reads the
        // fragment's fields.
        if (fetchData == null || fetchData.getStatus() == AsyncTask.Status.FINISHED) {
            fetchData = new FetchData(getActivity(), new FetchData.IProgressUpdate() {
                @Override
                public void onUpdate(int progress, List<MediaData> items, String bucket_name, List<MediaData> folder_list) {
                    // An empty result shows the no-data text; the progress bar is hidden either
                    // way.
                    if (items.size() == 0)
                        txt_nodata.setVisibility(View.VISIBLE);
                    mAdapter.updateList(items);
                    progressBar.setVisibility(View.GONE);
                }
            });
            // 15 loads one bucket, 1 every image.
            int mediaType = loadBucket ? 15 : 1;
            fetchData.execute(mediaType);
        }
    }

    /**
     * The list shown, or the empty starting list before onAttach.
     */
    public List<MediaData> getList() {
        if (mAdapter != null) {
            return mAdapter.getList();
        }
        return data;
    }

    public void clearSelection() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * view is the long-pressed tile, used as the starting point of the details transition.
     */
    private void showOptions(final int position, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(
                new CharSequence[]{getString(R.string.option_view),
                        getString(R.string.option_details)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        // The item is looked up when the dialog choice is made, using the position
                        // captured at the long press.
                        MediaData media = mAdapter.getItem(position);
                        // Item indexes follow the array order: 0 is View, 1 is Details.
                        if (item == 0) {
                            FileUtils.openFile(getActivity(), media.getMediaPath(), media.getMediaMimeType());
                        } else if (item == 1) {
                            // True travels to DetailsActivity as KEY_TEXT_ATTACHED, and the tile's
                            // image, if it has one, is the shared element.
                            TransitionHelper.transitionToActivity((AppCompatActivity) getActivity(), view, media, true);
                        }
                    }
                });
        builder.show();
    }
}
