/*
 * Shows a list of MediaData as a three-column RecyclerView grid of cards. Each card holds a square
 * thumbnail or app icon, the file name after the last slash, and a selection overlay whose
 * visibility the hosting SendActivity decides. APKs take their icon from the PackageManager in a
 * cell shrunk by APK_DIFFERENCE. Audio loads its cover path, images their own path, and other
 * types load with only a placeholder, all through ImageLoadAsync on
 * MediaAsync.THREAD_POOL_EXECUTOR. Clicks and long clicks reach AdapterView-style listeners,
 * enableTitle can hide titles, and each newly reached position plays a bottom-to-top entry
 * animation once.
 */
package com.rennelia.sharefile.fmanager.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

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

public class GridRecyclerAdapter extends RecyclerView.Adapter<GridRecyclerAdapter.GridViewHolder> {

    /**
     * Stays empty when the context is null, so getItemCount is 0; otherwise the caller's list is
     * held by reference.
     */
    private List<MediaData> list = new ArrayList<>();
    private Context mContext;
    private int image_height;
    private PackageManager packageManager;
    /**
     * Pixels subtracted from the cell side for APK icons, e.g. 344 - 120 = 224.
     */
    private int APK_DIFFERENCE = 120;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Highest position already animated; starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    /**
     * Read only when a view holder is created, so enableTitle affects only holders created after
     * the call.
     */
    private boolean isTitleEnabled = true;

    public GridRecyclerAdapter(Context context, List<MediaData> list) {

        if (context != null) {

            this.list = list;
            this.mContext = context;
            packageManager = context.getPackageManager();
            int padding = context.getResources().getDimensionPixelSize(R.dimen.fm_grid_padding);
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.fm_grid_horizontalspace);
            // Cell side: width less two paddings and two spacings, divided by three with
            // truncation, e.g. (1080 - 48) / 3 = 344.
            image_height = (ShareAllApplication.width - (spacing * 2 + (padding * 2))) / 3;
        }
    }

    public void enableTitle(boolean isTitleEnabled) {
        this.isTitleEnabled = isTitleEnabled;
    }

    public void updateList(List<MediaData> list) {
        this.list = list;
        // Rebinds every visible card and restarts its image load; lastPosition is kept, so
        // positions already reached do not animate again.
        this.notifyDataSetChanged();
    }


    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fmanager_media_gridrow, parent, false);
        return new GridViewHolder(itemView);
    }

    @Override
    public void onViewDetachedFromWindow(GridViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a running entry animation when the card leaves the window, so the recycled holder
        // does not carry it into its next bind.
        holder.clearAnimation();
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, final int position) {
        MediaData mediaData = list.get(position);
        // media type 4: apk
        if (mediaData.getMediaType() == MediaConstants.MEDIA_APK) {
            // Sizes are set on every bind because a recycled holder may have last shown the other
            // kind of item.
            holder.img_category.getLayoutParams().height = image_height - APK_DIFFERENCE;
            holder.img_category.getLayoutParams().width = image_height - APK_DIFFERENCE;
            // The dpToPx term is 0 in both branches: APKs return 0 outright, and other types scale
            // 0 dp, so the overlay matches the image size.
            holder.imageSelection.getLayoutParams().height = image_height - APK_DIFFERENCE - (dpToPx(0, mediaData.getMediaType()));
            holder.imageSelection.getLayoutParams().width = image_height - APK_DIFFERENCE - (dpToPx(0, mediaData.getMediaType()));
        } else {
            holder.img_category.getLayoutParams().height = image_height;
            holder.img_category.getLayoutParams().width = image_height;
            holder.imageSelection.getLayoutParams().height = image_height - (dpToPx(0, mediaData.getMediaType()));
            holder.imageSelection.getLayoutParams().width = image_height - (dpToPx(0, mediaData.getMediaType()));
        }
        // The context must be a SendActivity or the cast throws ClassCastException; visibility is
        // set both ways because the holder may come from a selected item.
        if (((SendActivity) mContext).isExist(mediaData.getMediaPath())) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }
        if (mediaData.getMediaType() == MediaConstants.MEDIA_APK) {
            ((FrameLayout.LayoutParams) holder.img_category.getLayoutParams()).gravity = Gravity.CENTER;
            // Setting a transparent drawable when no ApplicationInfo is present also clears an
            // icon left by an earlier bind.
            if (mediaData.getApplicationInfo() != null)
                holder.img_category.setImageDrawable(packageManager.getApplicationIcon(mediaData.getApplicationInfo()));
            else
                holder.img_category.setImageResource(R.drawable.fm_transparent);
        } else if (mediaData.getMediaType() == MediaConstants.MEDIA_AUDIO) {
            new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils.getFileImage(mediaData.getMediaType()))
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaCoverPath());
        } else if (mediaData.getMediaType() == MediaConstants.MEDIA_IMAGE) {
            new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils.getFileImage(mediaData.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaPath());
        } else {
            // Other types pass no path; the task has only the placeholder from
            // FileUtils.getFileImage.
            new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils.getFileImage(mediaData.getMediaType()))
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, (String) null);
        }
        // Text after the last '/': "/sdcard/Music/song.mp3" gives "song.mp3", and a path with no
        // '/' is shown whole.
        holder.txt_category_name.setText(list.get(position).getMediaPath().substring(mediaData.getMediaPath().lastIndexOf("/") + 1));
        setAnimation(holder.container, position);
    }


    public MediaData getItem(int position) {
        return list.get(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    private void onItemHolderClick(GridViewHolder holder) {
        // Listeners get null as the AdapterView. The position can be RecyclerView.NO_POSITION if
        // the item was removed before layout, and the id is RecyclerView.NO_ID unless stable ids
        // are turned on.
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
    }

    private boolean onItemHolderLongClick(GridViewHolder holder) {
        if (onItemLongClickListener != null)
            return onItemLongClickListener.onItemLongClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        // With no long-click listener the press is left unconsumed.
        return false;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Scales dp by the horizontal physical dpi over 160 and rounds, e.g. 4 dp at xdpi 480 is 12
     * px; APK items always get 0.
     */
    public int dpToPx(int dp, int mediaType) {
        if (mediaType == MediaConstants.MEDIA_APK)
            return 0;
        else
            return Math.round(dp * (mContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView img_category;
        TextView txt_category_name;
        FrameLayout imageSelection, image_frame;
        CardView container;

        public GridViewHolder(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.container);
            img_category = (ImageView) itemView.findViewById(R.id.img_category);
            txt_category_name = (TextView) itemView.findViewById(R.id.txt_medianame);
            imageSelection = (FrameLayout) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            // Title visibility is fixed when the holder is built and is never set back to VISIBLE.
            if (!isTitleEnabled)
                txt_category_name.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        public void clearAnimation() {
            container.clearAnimation();
        }

        @Override
        public void onClick(View view) {
            onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press the listener consumes is not followed by a click when the finger lifts.
            return onItemHolderLongClick(this);
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Returns the list object the adapter reads from, not a copy.
     */
    public List<MediaData> getList() {
        return list;
    }
}
