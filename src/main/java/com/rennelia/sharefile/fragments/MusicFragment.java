/*
 * Lists audio entries in a vertical list and adds tapped entries to the send selection kept by
 * SendActivity. onAttach builds the adapter over an empty list, onCreateView binds it and sets the
 * tap and long-press handlers, and onViewCreated starts a FetchData task whose callback fills the
 * adapter and hides the progress bar. A tap calls the activity's add, animates the row when add
 * returns true, then sets the row's check mark from the activity's isExist. A long press offers to
 * play the file or open its details screen.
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
import java.util.List;

public class MusicFragment extends Fragment {
    /**
     * Starts empty; results arrive later through updateList in the FetchData callback.
     */
    private List<MediaData> data = new ArrayList<>();
    private ListRecyclerAdapter mAdapter; // Declare Adapter class

    private ProgressBar progressBar;
    private TextView txt_nodata;
    private FetchData fetchData;
    //Recycler view object
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabfragment, container, false);


        recyclerView = view.findViewById(R.id.recycler_view);
        txt_nodata = view.findViewById(R.id.txt_nodata);
        progressBar = view.findViewById(R.id.progressBar);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        // The adapter exists here because onAttach runs before onCreateView.
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    showOptions(position,view);
                return true;
            }
        });
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MediaData item = mAdapter.getItem(position);
                // The animation runs only when add reports true; the check mark below is set
                // either way.
                if (((SendActivity) getActivity()).add(item.getMediaPath(), item))
                    ((SendActivity) getActivity()).animate(view);
                View checkview = view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
                // The check mark follows the activity's selection after the add call, not the
                // result add returned.
                if (((SendActivity) getActivity()).isExist(item.getMediaPath()))
                    checkview.setVisibility(View.VISIBLE);
                else
                    checkview.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built before any view, so onCreateView can bind it and clearSelection can redraw it.
        mAdapter = new ListRecyclerAdapter(getActivity(), data); // Create Object for adapter
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //calling constructor to initialize the list
        if (fetchData == null || fetchData.getStatus() == AsyncTask.Status.FINISHED) {
            fetchData = new FetchData(getActivity(), new FetchData.IProgressUpdate() {
                @Override
                public void onUpdate(int progress, List<MediaData> list, String bucket_name, List<MediaData> folder_list) {

                    // Only the list argument is used; progress, bucket name and folder list are
                    // ignored here.
                    if (list.size() == 0)
                        txt_nodata.setVisibility(View.VISIBLE);
                    mAdapter.updateList(list);
                    progressBar.setVisibility(View.GONE);
                }


            });
            // The integer 2 is passed to FetchData as its only execute parameter.
            fetchData.execute(2);
        }
    }

    public void clearSelection()
    {
        // Does nothing if called before onAttach has created the adapter; otherwise redraws every
        // row so check marks are recomputed.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showOptions(final int position, final View view) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setItems(new CharSequence[]{getString(R.string.option_play), getString(R.string.option_details),

        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                dialog.dismiss();
                final MediaData item = mAdapter.getItem(position);
                if (which == 0) {
                    // Option 0 opens the file with its own MIME type; option 1 passes the
                    // long-pressed row view to TransitionHelper for the details screen.
                    FileUtils.openFile(getActivity(), item.getMediaPath(), item.getMediaMimeType());
                } else if (which == 1) {
                    TransitionHelper.transitionToActivity(((AppCompatActivity) getActivity()),view,item,true);
                }
            }
        });
        alert.show();
    }

}
