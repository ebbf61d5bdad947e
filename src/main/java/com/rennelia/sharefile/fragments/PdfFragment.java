/*
 * Shows one list of media items loaded by FetchData and lets the user pick or inspect them.
 * onAttach builds the ListRecyclerAdapter over an empty list, onCreateView wires it into the
 * RecyclerView with its click handlers, and onViewCreated starts FetchData with the code 8, whose
 * callback fills the adapter and hides the progress bar. A tap hands the item to the host
 * SendActivity; a long press offers to open the file or show its size, path and date.
 */
package com.rennelia.sharefile.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView txt_nodata;
    private ListRecyclerAdapter mAdapter;
    private List<MediaData> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tabfragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        progressBar = v.findViewById(R.id.progressBar);
        txt_nodata = v.findViewById(R.id.txt_nodata);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        // mAdapter already exists here because the lifecycle runs onAttach before onCreateView, so
        // the listeners below attach to the adapter the list shows.
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemLongClickListener((parent, view, position, id) -> {
            showOptions(position);
            return true;
        });

        // The host must be a SendActivity or the cast throws ClassCastException. notifyItemChanged
        // then rebinds only the tapped row so it is redrawn from the current state.
        mAdapter.setOnItemClickListener((parent, mview, position, id) -> {
            MediaData media = mAdapter.getItem(position);
            ((SendActivity) getActivity()).add(media.getMediaPath(), media);
            mAdapter.notifyItemChanged(position);
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAdapter = new ListRecyclerAdapter(getActivity(), data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FetchData fetchData = new FetchData(getActivity(), new FetchData.IProgressUpdate() {
            @Override
            public void onUpdate(int progress, List<MediaData> items, String bucket_name, List<MediaData> folder_list) {
                // An empty result shows the no-data text; in every case the list reaches the
                // adapter and the spinner is hidden.
                if (items.size() == 0)
                    txt_nodata.setVisibility(View.VISIBLE);
                mAdapter.updateList(items);
                progressBar.setVisibility(View.GONE);
            }
        });
        // The integer tells FetchData what to load; results come back through onUpdate above.
        fetchData.execute(8);
    }

    /**
     * The null check covers calls made before onAttach has created the adapter.
     */
    public void clearSelection() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showOptions(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(
                new CharSequence[]{getString(R.string.option_open),
                        getString(R.string.option_details)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        MediaData media = mAdapter.getItem(position);
                        // item is the index into the options array: 0 opens the file with its
                        // stored MIME type, 1 shows the info dialog.
                        if (item == 0) {
                            FileUtils.openFile(getActivity(), media.getMediaPath(), media.getMediaMimeType());
                        } else if (item == 1) {
                            showFileInfo(media);
                        }
                    }
                });
        builder.show();
    }

    /**
     * The title is the last path segment, so "/storage/Docs/report.pdf" gives "report.pdf"; size,
     * path and date follow, separated by blank lines.
     */
    private void showFileInfo(MediaData data) {
        StringBuilder sb = new StringBuilder();
        File file = new File(data.getMediaPath());
        String title = file.getName();
        sb.append(getString(R.string.size_s, FileUtils.formatFileSize(file)));
        sb.append("\n\n");
        sb.append(getString(R.string.path_s, data.getMediaPath()));
        sb.append("\n\n");
        // File.lastModified returns 0 for a missing file, so a deleted file shows whatever date
        // FileUtils makes of 0.
        sb.append(getString(R.string.date_s, FileUtils.getDate(file.lastModified())));
        sb.append("\n");

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(sb)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
