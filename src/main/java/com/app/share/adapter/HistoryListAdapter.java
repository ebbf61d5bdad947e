/*
 * Binds a list of transfer-history strings to RecyclerView rows, one row per string. Each holder
 * parses its string into a display name, a formatted size and a File, then fills the row's icon
 * from an installed app icon or from an asynchronous image or video loader running on MediaAsync's
 * shared thread pool. Tapping a row opens its file, or shows a toast when the file no longer
 * exists. The context given to the adapter is passed to every holder and must be an
 * AppCompatActivity for video rows to load.
 */
package com.app.share.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.media.ImageLoadAsync;
import com.rennelia.sharefile.fmanager.media.MediaAsync;
import com.rennelia.sharefile.fmanager.media.VideoLoadAsync;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.File;
import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<String> mList;
    private Context mContext;

    /**
     * The list is held as given rather than copied, so later changes to it need the usual
     * RecyclerView notify calls to show up.
     */
    HistoryListAdapter(List<String> mList, Context context) {
        this.mContext = context;
        this.mList = mList;
        Log.d("HistoryListAdapter", "Hello HistoryListAdapter " + mList.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.mContext).inflate(R.layout.fragment_history_list_item, parent, false);
        return new HistoryItemViewHolder(mContext, v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        if (viewholder instanceof HistoryItemViewHolder) {
            HistoryItemViewHolder h = (HistoryItemViewHolder) viewholder;
            // The second argument is true only for the final row, which hides that row's divider.
            h.updateData(mList.get(position), position == (mList.size() - 1), position);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions, so they shift when items are inserted or removed.
        return position;
    }

    private static class HistoryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Context mContext;
        final TextView tv_last_transfer_date;
        final TextView tv_device_name;

        final TextView iv_file_status;

        final ImageView iv_device_image;
        File file;
        final View view_line;
        /**
         * Thumbnail size in pixels, read once per holder from a dimension resource and passed to
         * both media loaders.
         */
        final int imgSize;

        HistoryItemViewHolder(Context context, View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.mContext = context;
            tv_last_transfer_date = itemView.findViewById(R.id.tv_last_transfer_date);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            iv_file_status = itemView.findViewById(R.id.iv_file_status);

            iv_device_image = itemView.findViewById(R.id.iv_device_image);
            view_line = itemView.findViewById(R.id.view_line);
            imgSize = iv_device_image.getContext().getResources().getDimensionPixelSize(R.dimen.history_list_img_size);
        }

        void updateData(String path, boolean isLast, int pos) {
            Log.d("HistoryItemViewHolder", "Hello updateData " + path);
            file = null;
            String name = "";
            String size = "";
            // App entries are "/app:" followed by colon-separated name, path and size fields
            boolean isApp = path.startsWith("/app:");
            if (isApp) {
                // After splitting, index 0 is the prefix, 1 the name, 2 the path and 4 the size;
                // index 3 is not read, and a size that is not a valid long makes parseLong throw.
                String[] parts = path.split(":");
                name = parts[1];
                file = new File(parts[2]);
                size = FileUtils.formatFileSize(Long.parseLong(parts[4]));
            } else {
                // Plain entries are a path, optionally followed by a size, e.g. "/s/a.jpg:2048"
                // gives name "a.jpg" and 2048 formatted as a size; with no size part the size text
                // stays empty.
                String[] parts = path.split(":");
                file = new File(parts[0]);
                name = file.getName();
                if (parts.length > 1) {
                    size = FileUtils.formatFileSize(Long.parseLong(parts[1]));
                }
            }
            tv_device_name.setText(name);
            tv_last_transfer_date.setText(size);

            view_line.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
            // The status marker appears only when the file is missing on disk.
            iv_file_status.setVisibility(file.exists() ? View.GONE : View.VISIBLE);

            if (isApp) {
                // The generic app image is set first so a recycled row never shows a previous
                // icon; it is replaced only when an app icon could be loaded.
                iv_device_image.setImageResource(R.drawable.fmanager_ic_cat_app);
                Drawable appIcon = ImageLoadAsync.loadAppIcon(iv_device_image.getContext(), file.getAbsolutePath());
                if (appIcon != null) iv_device_image.setImageDrawable(appIcon);
            } else {
                int mediaType = FileUtils.getMediaType(file);
                if (mediaType == MediaConstants.MEDIA_VIDEO) {
                    // This cast requires the holder's context to be an AppCompatActivity.
                    new VideoLoadAsync((AppCompatActivity) mContext, iv_device_image, false, imgSize, pos)
                            .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, file.getAbsolutePath());
                } else {
                    // Every non-video type, images included, goes through ImageLoadAsync, passing
                    // the file image that FileUtils.getFileImage gives for the media type.
                    new ImageLoadAsync(mContext, iv_device_image, imgSize, FileUtils.getFileImage(mediaType))
                            .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, file.getAbsolutePath());
                }
            }
        }

        @Override
        public void onClick(View v) {
            // A missing file gets a toast and no open attempt; any exception thrown while opening
            // is printed and otherwise ignored.
            if ((file != null) && (!file.exists())) {
                Toast.makeText(v.getContext(), "File not exist", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                FileUtils.openFile(v.getContext(), file.getAbsolutePath(), null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
