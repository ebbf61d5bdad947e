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

/**
 * Switches one container between the all-images gallery and the folder grid. Opening a bucket puts
 * a bucket-filtered ImageFileFragment on the back stack.
 */
public class ImagesFragment extends Fragment implements View.OnClickListener {


    public static final String KEY_CALLBACK = "callback";
    public static final String KEY_LOADBUCKET = "loadBucket";

    private ImageFileFragment imageFileFragment, bucketImageFragment;
    private ImageFolderFragment imageFolderFragment;

    private LinearLayout linearLayout;
    private Button btn_folder, btn_file;
    /**
     * replaceFrag sets currentFrag from the fragment's type, so an open bucket list also counts as
     * FRAG_GALLERY. Back from a bucket sets it to FRAG_FOLDER.
     */
    private int FRAG_GALLERY = 0;
    private int FRAG_FOLDER = 1;
    private int currentFrag = FRAG_GALLERY;
    /**
     * True while a bucket's image list is shown over the folder grid.
     */
    private boolean isBucketOpen = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_fragment, container, false);

        linearLayout = view.findViewById(R.id.fragment_container);
        btn_folder = view.findViewById(R.id.btn_folder);
        btn_file = view.findViewById(R.id.btn_file);

        btn_file.setOnClickListener(this);
        btn_folder.setOnClickListener(this);

        // The child fragments already exist from onAttach. The gallery is the first view shown.
        replaceFrag(false, imageFileFragment);

        return view;
    }

    /**
     * Bind selected event to this tab
     *
     * @param forceCheck force change tab view if current view is buckets and has detail
     */
    public void changeView(boolean forceCheck) {
        if (getActivity() == null) return;
        // Swaps only when the shown child disagrees with the activity's isFileView flag. While a
        // bucket is open, switching happens only with forceCheck.
        if (!isBucketOpen) {
            boolean isFileView = ((SendActivity) getActivity()).isFileView;
            if (isFileView && currentFrag == FRAG_FOLDER)
                replaceFrag(false, imageFileFragment);
            else if (!isFileView && currentFrag == FRAG_GALLERY)
                replaceFrag(false, imageFolderFragment);
        }
        else if (forceCheck) {
            // A null name with INCLUSIVE pops every back stack entry, including the opened bucket.
            // The view asked for through isFileView then replaces it.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            isBucketOpen = false;
            replaceFrag(false, ((SendActivity) getActivity()).isFileView ? imageFileFragment : imageFolderFragment);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        imageFileFragment = new ImageFileFragment();
        imageFolderFragment = new ImageFolderFragment();

    }

    public void clearSelection() {
        //do clear full
        if (imageFileFragment != null)
            imageFileFragment.clearSelection();

        if (bucketImageFragment != null)
            bucketImageFragment.clearSelection();

        // The folder tiles show ticks too; their adapter exists once the folder view was added.
        if (imageFolderFragment != null && imageFolderFragment.isAdded())
            imageFolderFragment.clearSelection();


    }

    /**
     * Uses the activity's fragment manager, so back stack entries are activity-level. Only bucket
     * opens pass addToBackStack=true.
     */
    private void replaceFrag(boolean addToBackStack, Fragment frag) {
        if (frag instanceof ImageFileFragment)
            currentFrag = FRAG_GALLERY;
        else
            currentFrag = FRAG_FOLDER;

        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        if (addToBackStack)
            trans.addToBackStack(frag.getClass().getName());

        trans.replace(linearLayout.getId(), frag).commit();
    }


    public void onBackPress() {
        if (currentFrag == FRAG_GALLERY) {
            // The pop shows the folder grid again, from which the bucket was opened.
            getActivity().getSupportFragmentManager().popBackStack();
            isBucketOpen = false;
            currentFrag = FRAG_FOLDER;
        }
    }

    public void onClick(View v) {
        if (v == btn_file) {
            replaceFrag(false, imageFileFragment);
        } else if (v == btn_folder) {
            replaceFrag(false, imageFolderFragment);
        }
    }

    public List<MediaData> getList() {
        // Returns the main gallery's list, not the list of an open bucket.
        return imageFileFragment.getList();
    }

    //Call back interface Bucket click event
    public void onBucketClick(String imageBucketName) {
        // The bucket name goes through the static FetchData.imageBucketName field. Only the
        // KEY_LOADBUCKET flag travels in the arguments.
        FetchData.imageBucketName = imageBucketName;
        bucketImageFragment = new ImageFileFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_LOADBUCKET, true);
        bucketImageFragment.setArguments(args);
        isBucketOpen = true;
        replaceFrag(true, bucketImageFragment);
    }

}
