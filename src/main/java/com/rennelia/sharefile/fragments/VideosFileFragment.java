/*
 * Lists video items in a RecyclerView and lets the user select them for the host SendActivity or
 * inspect them. onCreateView reads the loadBucket flag from the arguments, then binds the adapter
 * made in onAttach; onViewCreated uses that flag to choose between two FetchData codes and fills
 * the adapter when FetchData calls back. A tap adds the item to the host, animates the row when
 * the add succeeds, and sets the row's check mark from the host's current state.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.SendActivity;
import com.rennelia.sharefile.fmanager.FetchData;
import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.adapters.ListRecyclerAdapter;
import com.rennelia.sharefile.fmanager.adapters.SpaceItemDecoration;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.fmanager.utils.TransitionHelper;

import java.util.ArrayList;
import java.util.List;

public class VideosFileFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView txt_nodata;
    private ListRecyclerAdapter mAdapter;
    private List<MediaData> data = new ArrayList<>();
    private FetchData fetchData;

    /**
     * Read in onCreateView, which runs before onViewCreated, so the fetch sees the argument's
     * value; without arguments it stays false.
     */
    private boolean loadBucket = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            loadBucket = arguments.getBoolean(VideosFragment.KEY_LOADBUCKET);
        }
        View v = inflater.inflate(R.layout.tabfragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        progressBar = v.findViewById(R.id.progressBar);
        txt_nodata = v.findViewById(R.id.txt_nodata);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(mAdapter);

        // Passes the row view along so the details option can hand it to TransitionHelper.
        mAdapter.setOnItemLongClickListener((parent, view, position, id) -> {
            showOptions(position, view);
            return true;
        });

        mAdapter.setOnItemClickListener((parent, mview, position, id) -> {
            MediaData media = mAdapter.getItem(position);

            // The animation runs only when add reports true.
            boolean isAdded = ((SendActivity) getActivity()).add(media.getMediaPath(), media);
            if (isAdded) {
                ((SendActivity) getActivity()).animate(mview);
            }
            // The check mark follows isExist after add, not add's result, so it matches whatever
            // state add left the host in.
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
        // Same setup as the other list fragments, plus a back reference the adapter keeps in
        // videosFragment.
        mAdapter = new ListRecyclerAdapter(getActivity(), data);
        mAdapter.videosFragment = this;
    }

    /**
     * Null before onAttach has created the adapter.
     */
    public ListRecyclerAdapter getAdapter() {
        if (mAdapter != null) {
            return mAdapter;
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Khởi tạo FetchData nếu fetchData là null hoặc đã hoàn thành công việc
        if (fetchData == null || fetchData.getStatus() == AsyncTask.Status.FINISHED) {
            fetchData = new FetchData(getActivity(), new FetchData.IProgressUpdate() {
                @Override
                public void onUpdate(int progress, List<MediaData> items, String bucket_name, List<MediaData> folder_list) {
                    if (items.size() == 0)
                        txt_nodata.setVisibility(View.VISIBLE);
                    mAdapter.updateList(items);
                    progressBar.setVisibility(View.GONE);
                }
            });
            // loadBucket chooses which of the two codes FetchData receives.
            int mediaType = loadBucket ? 16 : 3;
            fetchData.execute(mediaType);
        }
    }

    /**
     * Requires onAttach to have run; there is no null check here.
     */
    public List<MediaData> getList() {
        return mAdapter.getList();
    }

    public void clearSelection() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showOptions(final int position, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(
                new CharSequence[]{getString(R.string.option_play),
                        getString(R.string.option_details)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        MediaData media = mAdapter.getItem(position);
                        // 0 opens the file with its stored MIME type; 1 passes the activity, the
                        // long-pressed row view and the item to TransitionHelper.
                        if (item == 0) {
                            FileUtils.openFile(getActivity(), media.getMediaPath(), media.getMediaMimeType());
                        } else if (item == 1) {
                            // Custom transition
                            TransitionHelper.transitionToActivity((AppCompatActivity)  getActivity(), view, media, true);
                        }
                    }
                });
        builder.show();

    }
}
