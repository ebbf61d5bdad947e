/*
 * Shows one folder's entries in a RecyclerView and swaps the list in place as the user moves
 * between folders. showFolder is the one place that refills the shared files list and refreshes
 * everything tied to it: the path label, the empty notice, the back callback's enabled state and,
 * in the picker, ChangeStorage.path. openFolder wraps it for user navigation and also tells the
 * host activity. FilesAdapter reads the same files list, and its rows hand taps back to
 * onFileClick. rootDir and currentDir live on the fragment instance, not the view, so they outlast
 * a rebuilt view.
 */
package com.rennelia.sharefile.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.ChangeStorage;
import com.rennelia.sharefile.activity.SendActivity;
import com.rennelia.sharefile.fmanager.adapters.DividerItemDecoration;
import com.rennelia.sharefile.fmanager.browse.FontApplicator;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Folder browser rooted at the "directory" argument (the external storage root without one).
 * Folders come first, then files, each by name; dot-files are hidden unless SendActivity.showHidden.
 * Tapping a folder opens it, goBack() returns to the parent until the root is reached.
 * <p>
 * In SendActivity a tapped file is toggled in the send selection. In ChangeStorage it is a folder
 * picker: only folders are listed, the folder shown is kept in ChangeStorage.path, and the back
 * key goes up a level while below the root.
 */
public class FilesBrowseFragment extends Fragment {

    /**
     * Upper bound for goBack; isFolderOpen compares its absolute path with currentDir's.
     */
    private File rootDir;
    /**
     * Folder on screen, set by showFolder after the first assignment in onCreateView.
     */
    private File currentDir;
    /**
     * Backing list of FilesAdapter, indexed by adapter position; it must be followed by
     * notifyDataSetChanged whenever showFolder refills it.
     */
    private final List<File> files = new ArrayList<>();

    private TextView txt_path;
    private TextView txt_nodata;
    private RecyclerView recyclerView;
    private FilesAdapter mAdapter;
    /**
     * Exists only in the folder picker and stays null in SendActivity, so showFolder skips it
     * there.
     */
    private OnBackPressedCallback upCallback;

    public FilesBrowseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.files_browse_fragment, container, false);
        txt_path = view.findViewById(R.id.txt_path);
        txt_nodata = view.findViewById(R.id.txt_nodata);
        recyclerView = view.findViewById(R.id.recycler_view);

        // Only the first view creation sets the root; a view built again on the same instance
        // reopens the folder it was on instead of jumping back to the root.
        if (rootDir == null) {
            String directory = getArguments() != null ? getArguments().getString(SendActivity.EXTRA_DIR) : null;
            // A missing or empty argument falls back to the external storage root.
            rootDir = directory != null && directory.length() > 0
                    ? new File(directory) : Environment.getExternalStorageDirectory();
            currentDir = rootDir;
        }

        mAdapter = new FilesAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        recyclerView.setAdapter(mAdapter);

        // getFontApplicator returns null for any host other than SendActivity or ChangeStorage, so
        // the font is then left as inflated.
        FontApplicator fontApplicator = getFontApplicator();
        if (fontApplicator != null) {
            fontApplicator.applyFont(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isFolderPicker()) {
            // SendActivity handles back itself; the picker has no other way up.
            upCallback = new OnBackPressedCallback(false) {
                @Override
                public void handleOnBackPressed() {
                    goBack();
                }
            };
            // Tied to the view lifecycle, so the callback is dropped when the view is destroyed.
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), upCallback);
        }
        // Filling the list here, after upCallback exists, lets showFolder set its enabled state
        // for the first folder.
        showFolder(currentDir);
    }

    /**
     * True while a folder below the root is shown.
     */
    public boolean isFolderOpen() {
        // Compares absolute paths; with currentDir equal to rootDir this is false and goBack does
        // nothing.
        return currentDir != null && rootDir != null
                && !currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath());
    }

    /**
     * Shows the parent folder; does nothing at the root.
     */
    public void goBack() {
        if (isFolderOpen()) {
            // Folders are only reached by opening children of the shown folder, so one level up is
            // at worst the root itself.
            openFolder(currentDir.getParentFile());
        }
    }

    /**
     * Redraws the check marks after SendActivity emptied its selection.
     */
    public void clearSelection() {
        if (mAdapter != null) {
            // The data is unchanged; rebinding every row makes each check mark read isExist again.
            mAdapter.notifyDataSetChanged();
        }
    }

    private boolean isFolderPicker() {
        // Picker mode is decided by the host activity's type on every call.
        return getActivity() instanceof ChangeStorage;
    }

    private FontApplicator getFontApplicator() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SendActivity) {
            return ((SendActivity) activity).getFontApplicator();
        } else if (activity instanceof ChangeStorage) {
            return ((ChangeStorage) activity).getFontApplicator();
        }
        return null;
    }

    private void openFolder(File folder) {
        // The first folder is shown through showFolder directly, so only user navigation updates
        // SendActivity's last folder and the options menu.
        showFolder(folder);
        FragmentActivity activity = getActivity();
        if (activity instanceof SendActivity) {
            ((SendActivity) activity).setLastFolder(folder);
        }
        if (activity != null) {
            // SendActivity shows its "up" item only while a folder is open.
            activity.invalidateOptionsMenu();
        }
    }

    private void showFolder(File folder) {
        currentDir = folder;
        files.clear();
        // listFiles gives null when the folder cannot be read; the list then stays empty and the
        // empty notice shows.
        File[] list = folder.listFiles();
        if (list != null) {
            boolean foldersOnly = isFolderPicker();
            for (File file : list) {
                if (!SendActivity.showHidden && file.getName().startsWith(".")) {
                    continue;
                }
                // The picker lists only folders, since only a folder can be chosen.
                if (foldersOnly && !file.isDirectory()) {
                    continue;
                }
                files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Folders sort before files, then names compare lower-cased in the default locale:
                // a folder "b" comes before a file "A.txt", and "a.txt" before "B.txt".
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().toLowerCase(Locale.getDefault()).compareTo(f2.getName().toLowerCase(Locale.getDefault()));
            }
        });

        // ChangeStorage reads path as the picked folder, so it always names the folder on screen.
        if (getActivity() instanceof ChangeStorage) {
            ((ChangeStorage) getActivity()).path = folder.getAbsolutePath();
        }
        if (upCallback != null) {
            upCallback.setEnabled(isFolderOpen());
        }
        txt_path.setText(folder.getAbsolutePath());
        txt_nodata.setVisibility(files.size() == 0 ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
        // A newly opened folder starts at its top rather than at the previous folder's scroll
        // offset.
        recyclerView.scrollToPosition(0);
    }

    private void onFileClick(File file, View row) {
        // Folders are opened in either host; files do something only in SendActivity.
        if (file.isDirectory()) {
            openFolder(file);
            return;
        }
        if (getActivity() instanceof SendActivity) {
            SendActivity sendActivity = (SendActivity) getActivity();
            if (sendActivity.add(file, file)) {
                sendActivity.animate(row);
            }
            // The check mark follows isExist after the call rather than add's result, and is set
            // on this row directly without rebinding.
            row.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView)
                    .setVisibility(sendActivity.isExist(file) ? View.VISIBLE : View.GONE);
        }
    }

    private class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.FileHolder> {

        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.fmanager_browse_row, parent, false);
            FontApplicator fontApplicator = getFontApplicator();
            if (fontApplicator != null) {
                fontApplicator.applyFont(row);
            }
            return new FileHolder(row);
        }

        @Override
        public void onBindViewHolder(FileHolder holder, int position) {
            File file = files.get(position);
            holder.imgFileIcon.setImageResource(FileUtils.getFileImage(FileUtils.getMediaType(file)));
            holder.txt_filename.setText(file.getName());
            // Folders show only their date; files show size and date through the browse_file_info
            // format.
            if (file.isDirectory()) {
                holder.txt_fileinfo.setText(FileUtils.getDate(file.lastModified()));
            } else {
                holder.txt_fileinfo.setText(getString(R.string.browse_file_info,
                        FileUtils.formatFileSize(file), FileUtils.getDate(file.lastModified())));
            }
            // Only SendActivity keeps a selection, so rows in the picker never show a check mark.
            boolean selected = getActivity() instanceof SendActivity && ((SendActivity) getActivity()).isExist(file);
            holder.imageSelection.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView imgFileIcon;
            TextView txt_filename;
            TextView txt_fileinfo;
            View imageSelection;

            FileHolder(View itemView) {
                super(itemView);
                imgFileIcon = itemView.findViewById(R.id.imgFileIcon);
                txt_filename = itemView.findViewById(R.id.txt_filename);
                txt_fileinfo = itemView.findViewById(R.id.txt_fileinfo);
                imageSelection = itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // NO_POSITION comes while the row is being removed or its data refreshed; a tap
                // then is ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The row view is passed so onFileClick can animate it and update its check
                    // mark.
                    onFileClick(files.get(position), itemView);
                }
            }
        }
    }
}
