/*
 * Lists documents in a vertical list and lets the user queue them for sending through
 * SendActivity. onAttach creates the adapter over the shared data list, and onCreateView connects
 * it to the RecyclerView with tap and long-press handlers. onViewCreated fills data by running
 * three FetchData tasks one after another. Only the last task sorts the combined list, refreshes
 * the adapter and hides the progress bar. A tap adds the document to the send queue and updates
 * its check mark, and a long press offers open or details.
 */
package com.rennelia.sharefile.fragments;

import android.content.Context;
import android.content.DialogInterface;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DocsFragment extends Fragment {

    private ListRecyclerAdapter mAdapter;
    /**
     * The adapter is given this same list in onAttach. It is filled in place and never replaced,
     * so new items appear once notifyDataSetChanged runs.
     */
    private List<MediaData> data = new ArrayList<>();
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private FetchData fetchDocText;

    private TextView txt_nodata;

    public DocsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabfragment, container, false);
        txt_nodata = view.findViewById(R.id.txt_nodata);
        progressBar = view.findViewById(R.id.progressBar);

        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));

        // mAdapter must already exist at this point. onAttach runs before onCreateView, which
        // guarantees it.
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showOptions(position, view);
                return true;
            }
        });
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item is looked up by position at tap time.
                MediaData mediaModel = mAdapter.getItem(position);
                // add file
                boolean isAdd = ((SendActivity) getActivity()).add(mediaModel.getMediaPath(), mediaModel);
                if (isAdd) {
                    ((SendActivity) getActivity()).animate(v);
                }
                // The check mark inside the tapped row is shown if SendActivity holds the path
                // after the add and hidden otherwise. This updates only this row, not the whole
                // list.
                v = v.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
                v.setVisibility(((SendActivity) getActivity()).isExist(mediaModel.getMediaPath()) ? View.VISIBLE
                        : View.GONE);

            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here rather than in onCreateView so the listeners set there have an adapter to
        // attach to.
        mAdapter = new ListRecyclerAdapter(getActivity(), data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nothing restarts while the first fetch is still running. Clearing data first keeps a
        // rerun from appending duplicates of an earlier run's items.
        if (fetchDocText == null
                || fetchDocText.getStatus() == AsyncTask.Status.FINISHED) {
            data.clear();
            // three chained fetches, each starting after the previous one reports
            fetchDocText = new FetchData(getActivity(), new FetchData.IProgressUpdate() {

                @Override
                public void onUpdate(int progress, List<MediaData> batch,
                                     String bucket_name, List<MediaData> folder_list) {
                    // The first two callbacks only append their batch and start the next fetch.
                    // Nothing is shown until the third one reports.
                    data.addAll(batch);
                    new FetchData(getActivity(), new FetchData.IProgressUpdate() {

                        @Override
                        public void onUpdate(int progress, List<MediaData> batch, String bucket_name, List<MediaData> folder_list) {
                            data.addAll(batch);

                            new FetchData(getActivity(), new FetchData.IProgressUpdate() {

                                @Override
                                public void onUpdate(int progress, List<MediaData> batch, String bucket_name, List<MediaData> folder_list) {
                                    // If the last batch is null, this returns early and the
                                    // progress bar stays visible.
                                    if (batch == null || data == null) {
                                        return;
                                    }
                                    data.addAll(batch);
                                    // If nothing was found after all three fetches, the no-data
                                    // text is shown; otherwise the list is sorted by title.
                                    if (data.size() == 0) {
                                        txt_nodata.setVisibility(TextView.VISIBLE);
                                    } else {
                                        sort(data);
                                    }
                                    mAdapter.notifyDataSetChanged();

                                    progressBar.setVisibility(View.GONE);

                                }
                            }).execute(10);
                        }
                    }).execute(8);

                }
            });
            // Only this first task is kept in fetchDocText; the later two are referenced only from
            // the callbacks that start them.
            fetchDocText.execute(7);

        }
    }

    /**
     * Only redraws the list, and does nothing before onAttach has created the adapter.
     */
    public void clearSelection() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Case-sensitive title order: "Report.pdf" comes before "notes.txt" because 'R' has a lower
     * code point than 'n'. Empty lists are skipped.
     */
    private void sort(List<MediaData> list) {
        if (list.size() > 0) {
            Collections.sort(list, new Comparator<MediaData>() {

                @Override
                public int compare(MediaData a, MediaData b) {
                    return a.getMediaTitle().compareTo(b.getMediaTitle());
                }

            });
        }
    }


    private void showOptions(final int position, final View v) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final CharSequence[] items = new CharSequence[2];
        items[0] = getString(R.string.option_open);
        items[1] = getString(R.string.option_details);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // The item is fetched by the position captured at long press, at the moment the
                // user picks an option.
                MediaData data = mAdapter.getItem(position);

                if (item == 0) {

                    FileUtils.openFile(getActivity(), data.getMediaPath(), data.getMediaMimeType());
                } else if (item == 1) {
                    // Details passes the row view to the transition, plus true as an extra
                    // argument that the app grid's call leaves out.
                    TransitionHelper.transitionToActivity((AppCompatActivity) getActivity(), v, data, true);
                }
            }
        });
        builder.show();
    }

}
