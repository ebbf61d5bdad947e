/*
 * Shows the videos tab as one of two child views in a single container: a flat video list
 * (VideosFileFragment) or a folder list (VideosBucketFragment), swapped with replace transactions
 * on the activity's support fragment manager. Both children are built in onAttach and reused, and
 * onCreateView starts on the flat list. Tapping a folder in onBucketClick stores its name in
 * FetchData, builds a fresh VideosFileFragment flagged to load that bucket, and pushes it on the
 * back stack; onBackPress pops it. currentFrag and isBucketOpen record what is shown, and
 * changeView uses them with SendActivity.isFileView to decide whether to swap.
 */
package com.rennelia.sharefile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.SendActivity;
import com.rennelia.sharefile.fmanager.FetchData;
import com.rennelia.sharefile.fmanager.MediaData;

import java.util.List;

public class VideosFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key that onBucketClick sets to true on the file fragment it builds for a tapped
     * folder.
     */
    public final static String KEY_LOADBUCKET = "loadBucket";
    public final static String KEY_CALLBACK = "callback";
    private Button btn_file;
    private Button btn_folder;
    private LinearLayout linearLayout;
    /**
     * Values stored in currentFrag: gallery means any VideosFileFragment, whether all videos or
     * one bucket; folder means the VideosBucketFragment.
     */
    private int FRAG_GALLERY = 0;
    private int FRAG_FOLDER = 1;

    private VideosFileFragment videosFileFragment;
    private VideosBucketFragment videosFolderFragment;

    /**
     * Holds FRAG_GALLERY or FRAG_FOLDER and is set in replaceFrag and on Back from a bucket, so it
     * always matches the fragment shown.
     */
    private int currentFrag = 0;
    /**
     * True from onBucketClick until onBackPress or a forced changeView; while true, changeView
     * ignores unforced calls.
     */
    private boolean isBucketOpen = false;
    /**
     * Latest fragment built for a bucket, kept so clearSelection also reaches it; it stays set
     * after Back.
     */
    private VideosFileFragment bucketVideoFragment;

    public VideosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videos_fragment, container, false);

        linearLayout = view.findViewById(R.id.fragment_containerr);
        btn_folder = view.findViewById(R.id.btn_folder);
        btn_file = view.findViewById(R.id.btn_file);

        btn_file.setOnClickListener(this);
        btn_folder.setOnClickListener(this);

        // onAttach runs before onCreateView, so both child fragments exist by this point.
        replaceFrag(false, videosFileFragment);

        return view;
    }

    /**
     * With no bucket open, swaps only when the shown view differs from SendActivity.isFileView;
     * for example, isFileView true while currentFrag is FRAG_FOLDER brings back the flat list. The
     * parameter counts only while a bucket is open.
     */
    public void changeView(boolean changeToFileView) {
        if (getActivity() != null) {
            if (!isBucketOpen) {
                // The host activity is cast to SendActivity, so this fragment must live inside
                // one.
                if (((SendActivity) getActivity()).isFileView && currentFrag == FRAG_FOLDER) {
                    replaceFrag(false, videosFileFragment);
                } else if (!((SendActivity) getActivity()).isFileView && currentFrag == FRAG_GALLERY) {
                    replaceFrag(false, videosFolderFragment);
                }
            } else {
                // While a bucket is open, only a forced switch acts. The back stack is cleared
                // first, then the view asked for through isFileView replaces the bucket list.
                if (changeToFileView) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    isBucketOpen = false;
                    replaceFrag(false, ((SendActivity) getActivity()).isFileView ? videosFileFragment : videosFolderFragment);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // New child instances on each attach, which onCreateView and the buttons then reuse.
        videosFileFragment = new VideosFileFragment();
        videosFolderFragment = new VideosBucketFragment();
    }

    public void clearSelection() {
        if (videosFileFragment != null)
            videosFileFragment.clearSelection();

        if (bucketVideoFragment != null)
            bucketVideoFragment.clearSelection();

        // The folder tiles show ticks too; their adapter exists once the folder view was added.
        if (videosFolderFragment != null && videosFolderFragment.isAdded())
            videosFolderFragment.clearSelection();
    }

    /**
     * Acts only while currentFrag is FRAG_GALLERY and resets the state to the folder list.
     */
    public void onBackPress() {
        if (currentFrag == FRAG_GALLERY) {
            // The pop shows the folder list again, from which the bucket was opened.
            getActivity().getSupportFragmentManager().popBackStack();
            isBucketOpen = false;
            currentFrag = FRAG_FOLDER;
        }
    }

    /**
     * currentFrag is chosen by type, so a bucket's VideosFileFragment also counts as FRAG_GALLERY.
     * The back stack entry is named by the class name and added only on request.
     */
    private void replaceFrag(boolean addToBackStack, Fragment destFragment) {
        if (destFragment instanceof VideosFileFragment)
            currentFrag = FRAG_GALLERY;
        else currentFrag = FRAG_FOLDER;
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        if (addToBackStack) fragmentTransaction.addToBackStack(destFragment.getClass().getName());
        // commit is asynchronous, so the new child appears on a later pass of the main loop.
        fragmentTransaction.replace(linearLayout.getId(), destFragment).commit();
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by identity against the views found in onCreateView.
        if (view == btn_file) {
            replaceFrag(false, videosFileFragment);
        } else if (view == btn_folder) {
            replaceFrag(false, videosFolderFragment);
        }
    }

    /**
     * Delegates to the all-videos fragment, never to a bucket fragment.
     */
    public List<MediaData> getList() {
        return this.videosFileFragment.getList();
    }

    public void onBucketClick(String bucketName) {
        // The bucket name goes into a static field of FetchData that is shared across the app, set
        // before the new fragment is built.
        FetchData.videoBucketName = bucketName;
        bucketVideoFragment = new VideosFileFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_LOADBUCKET, true);
        bucketVideoFragment.setArguments(args);
        isBucketOpen = true;

        // Added to the back stack so popping returns to the folder list.
        replaceFrag(true, bucketVideoFragment);
    }
}
