/*
 * Backs a ListView- or GridView-style widget with one square cell per MediaData. Each cell shows a
 * thumbnail or app icon, the file name after the last slash, and a selection overlay whose
 * visibility the hosting SendActivity decides. Rows are reused through a ViewHolder kept in the
 * view's tag. APK items show an icon from the PackageManager in a cell shrunk by APK_DIFFERENCE.
 * Audio, image and other types load through ImageLoadAsync on MediaAsync.THREAD_POOL_EXECUTOR,
 * with a per-type placeholder from FileUtils.getFileImage.
 */
package com.rennelia.sharefile.fmanager.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.ShareAllApplication;
import com.rennelia.sharefile.activity.SendActivity;
import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.media.ImageLoadAsync;
import com.rennelia.sharefile.fmanager.media.MediaAsync;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

    /**
     * Starts empty so that, with a null context, getCount returns 0; otherwise the constructor
     * replaces it with the caller's list.
     */
    private List<MediaData> list = new ArrayList<>();
    private Context mContext;
    private int image_height;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    public boolean viewCheckbox;
    /**
     * Pixels taken off an APK cell's side: with a 344 px cell, an APK icon is 344 - 120 = 224 px
     * square.
     */
    private int APK_DIFFERENCE = 120;

    public GridAdapter(Context context, List<MediaData> list) {

        if (context != null) {

            this.list = list;
            this.mContext = context;
            inflater = LayoutInflater.from(mContext);
            packageManager = context.getPackageManager();
            int padding = context.getResources().getDimensionPixelSize(R.dimen.fm_grid_padding);
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.fm_grid_horizontalspace);
            // Cell side: the width less two paddings and two spacings, divided by three with
            // truncation, e.g. (1080 - 48) / 3 = 344.
            image_height = (ShareAllApplication.width - (spacing * 2 + (padding * 2))) / 3;

        }
    }

    public void updateList(List<MediaData> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MediaData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null && inflater != null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fmanager_media_gridrow, parent, false);
            holder.img_category = (ImageView) convertView.findViewById(R.id.img_category);

            holder.txt_category_name = (TextView) convertView.findViewById(R.id.txt_medianame);
            holder.imageSelection = (FrameLayout) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Sizes are applied on every call, from the item at that position, since a reused row
        // may have shown an item of the other type.
        // media type 4: apk
        if (list.get(position).getMediaType() == MediaConstants.MEDIA_APK) {
            holder.img_category.getLayoutParams().height = image_height - APK_DIFFERENCE;
            holder.img_category.getLayoutParams().width = image_height - APK_DIFFERENCE;
            // dpToPx returns 0 for APKs, so the overlay is the same size as the icon.
            holder.imageSelection.getLayoutParams().height = image_height - APK_DIFFERENCE - (dpToPx(0, list.get(position).getMediaType()));
            holder.imageSelection.getLayoutParams().width = image_height - APK_DIFFERENCE - (dpToPx(0, list.get(position).getMediaType()));
        } else {
            holder.img_category.getLayoutParams().height = image_height;
            holder.img_category.getLayoutParams().width = image_height;
            // dpToPx is given 0 dp, which scales to 0, so the overlay fills the whole cell.
            holder.imageSelection.getLayoutParams().height = image_height - (dpToPx(0, list.get(position).getMediaType()));
            holder.imageSelection.getLayoutParams().width = image_height - (dpToPx(0, list.get(position).getMediaType()));
        }
        // The context must be a SendActivity or this cast throws ClassCastException; the overlay
        // shows only when isExist reports the item's path.
        if (((SendActivity) mContext).isExist(list.get(position).getMediaPath())) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }
        if (list.get(position).getMediaType() == MediaConstants.MEDIA_APK) {
            ((FrameLayout.LayoutParams) holder.img_category.getLayoutParams()).gravity = Gravity.CENTER;
            // Without ApplicationInfo a transparent drawable is set, which also clears any icon
            // left by a reused row.
            if (list.get(position).getApplicationInfo() != null)
                holder.img_category.setImageDrawable(packageManager.getApplicationIcon(list.get(position).getApplicationInfo()));
            else
                holder.img_category.setImageResource(R.drawable.fm_transparent);
        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_AUDIO) {
            // Audio cells load their cover path, not the audio file itself.
            new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils.getFileImage(list.get(position).getMediaType()))
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaCoverPath());
        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_IMAGE) {
            new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils.getFileImage(list.get(position).getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaPath());
        } else {
            // Types other than APK, audio and image pass a null path, so the task gets only the
            // type's placeholder.
            new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils.getFileImage(list.get(position).getMediaType()))
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, (String) null);
        }
        // Shows the text after the last '/': "/sdcard/DCIM/a.jpg" gives "a.jpg". A path without
        // '/' gives lastIndexOf -1 + 1 = 0 and is shown whole.
        holder.txt_category_name.setText(list.get(position).getMediaPath().substring(list.get(position).getMediaPath().lastIndexOf("/") + 1));

        return convertView;
    }

    /**
     * Scales dp by the horizontal physical dpi over 160 and rounds, e.g. 4 dp at xdpi 480 gives 12
     * px; APK items always get 0.
     */
    public int dpToPx(int dp, int mediaType) {
        if (mediaType == MediaConstants.MEDIA_APK)
            return 0;
        else
            return Math.round(dp * (mContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    class ViewHolder {
        private ImageView img_category;
        private TextView txt_category_name;
        FrameLayout imageSelection, image_frame;
    }

}
