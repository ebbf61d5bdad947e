/*
 * Shows media buckets as a three-column RecyclerView grid of cards. Each card has a thumbnail, the
 * bucket name and its item count in parentheses. Thumbnails load on
 * MediaAsync.THREAD_POOL_EXECUTOR, through VideoLoadAsync when the adapter is built for videos and
 * through ImageLoadAsync otherwise, sized to a cell worked out once in the constructor. No
 * selection state is kept here: each bind asks the hosting SendActivity whether the bucket's URL
 * is selected. Card clicks and long clicks go to AdapterView-style listeners, and each newly
 * reached position plays a bottom-to-top entry animation once.
 */
package com.rennelia.sharefile.fmanager.adapters;

import android.content.Context;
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
import com.rennelia.sharefile.fmanager.BucketEntry;
import com.rennelia.sharefile.fmanager.media.ImageLoadAsync;
import com.rennelia.sharefile.fmanager.media.MediaAsync;
import com.rennelia.sharefile.fmanager.media.VideoLoadAsync;
import com.rennelia.sharefile.fragments.VideosBucketFragment;

import java.util.ArrayList;

public class BucketGridAdapter extends RecyclerView.Adapter<BucketGridAdapter.ViewHolderGrid> {
    private ArrayList<BucketEntry> mBucketEntryList;
    private boolean mIsFromVideo;
    private Context mContext;
    private int image_height;
    /**
     * Placeholder passed to each ImageLoadAsync; the constructor swaps in the video icon when the
     * adapter is built for videos.
     */
    private int loading = com.rennelia.sharefile.R.drawable.fmanager_ic_cat_image;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    /**
     * Highest position already animated; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;
    /**
     * Set by the caller and handed unchanged to each VideoLoadAsync at bind time, so a value
     * assigned later reaches only cells bound after that.
     */
    public VideosBucketFragment videosFragment;

    public BucketGridAdapter(Context context, int selection, ArrayList<BucketEntry> bucketEntryList, boolean isFromVideo) {
        this.mBucketEntryList = bucketEntryList;
        this.mContext = context;
        this.mIsFromVideo = isFromVideo;
        if (isFromVideo)
            loading = com.rennelia.sharefile.R.drawable.fmanager_ic_cat_video;
        int padding = context.getResources().getDimensionPixelSize(R.dimen.grid_padding);
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.grid_horizontalspace);
        // Cell side in pixels: ShareAllApplication.width less two paddings and two spacings,
        // divided by three with truncation. For example, width 1080, padding 16 and spacing 8 give
        // (1080 - 48) / 3 = 344.
        image_height = (ShareAllApplication.width - (spacing * 2 + (padding * 2))) / 3;
    }

    public void updateList(ArrayList<BucketEntry> bucketEntryList) {
        this.mBucketEntryList = bucketEntryList;
        // Rebinds every visible cell, restarting thumbnail loads and re-checking selection;
        // lastPosition is kept, so positions already reached do not animate again.
        this.notifyDataSetChanged();
    }


    @Override
    public ViewHolderGrid onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fmanager_bucketrow, parent, false);
        return new ViewHolderGrid(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolderGrid holder, final int position) {
        // The context must be a SendActivity or this cast throws ClassCastException; visibility is
        // set both ways because a recycled holder may come from a selected bucket.
        if (((SendActivity) mContext).isExist(mBucketEntryList.get(position).bucketUrl)) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }
        if (mIsFromVideo) {
            // A new load task starts on every bind, including rebinds of a recycled holder.
            VideoLoadAsync videoLoadAsync = new VideoLoadAsync(videosFragment, holder.imageView, false, image_height, position);
            videoLoadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mBucketEntryList.get(position).bucketUrl);
        } else {
            new ImageLoadAsync(mContext, holder.imageView, image_height, loading).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mBucketEntryList.get(position).bucketUrl);
        }
        holder.nameTextView.setText(mBucketEntryList.get(position).bucketName);
        holder.datacount.setText("(" + String.valueOf(mBucketEntryList.get(position).datacount) + ")");
        setAnimation(holder.container, position);
    }

    @Override
    public int getItemCount() {
        return mBucketEntryList.size();
    }

    public BucketEntry getItem(int position) {
        return mBucketEntryList.get(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    private void onItemHolderClick(ViewHolderGrid holder) {
        // Listeners get null as the AdapterView. The position can be RecyclerView.NO_POSITION if
        // the item was removed before layout, and the id is RecyclerView.NO_ID unless stable ids
        // are turned on.
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
    }

    private void onItemHolderLongClick(ViewHolderGrid holder) {
        if (onItemLongClickListener != null)
            onItemLongClickListener.onItemLongClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderGrid holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a running entry animation when the card leaves the window, so the recycled holder
        // does not carry it into its next position.
        holder.clearAnimation();
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            // Only forward progress is recorded, so scrolling back up never replays the animation.
            lastPosition = position;
        }
    }

    class ViewHolderGrid extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageView;
        TextView nameTextView, datacount;
        FrameLayout imageSelection;
        CardView container;

        public ViewHolderGrid(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.container);
            imageView = (ImageView) itemView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
            imageSelection = (FrameLayout) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            nameTextView = (TextView) itemView.findViewById(R.id.txt_medianame);
            datacount = (TextView) itemView.findViewById(R.id.totalcount);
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
            onItemHolderLongClick(this);
            // Consumes every long press, whether or not a listener is set.
            return true;
        }
    }


}
