/*
 * Binds MediaData entries to card rows in a RecyclerView, each showing a selection mark from
 * SendActivity keyed by media path, an icon chosen by media type, the file name, an upper-cased
 * date and a formatted size. Audio covers and video thumbnails load on MediaAsync's shared
 * executor, while APK icons and per-type images are set directly. Rows slide in the first time
 * their position is reached, and the animation is cleared when a row leaves the window. Clicks and
 * long presses go to AdapterView listeners with a null parent view and the holder's current
 * adapter position.
 */
package com.rennelia.sharefile.fmanager.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.SendActivity;
import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.media.ImageLoadAsync;
import com.rennelia.sharefile.fmanager.media.MediaAsync;
import com.rennelia.sharefile.fmanager.media.VideoLoadAsync;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListRecyclerAdapter extends RecyclerView.Adapter<ListRecyclerAdapter.ListViewHolder> {
    private List<MediaData> list = new ArrayList<>();
    /**
     * Highest position animated so far; it only grows, and updateList does not reset it.
     */
    private int lastPosition = -1;
    private PackageManager packageManager;
    private Context mContext;
    /**
     * Passed unchanged to each video thumbnail load; the owner sets it before rows are bound.
     */
    public Fragment videosFragment;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;


    /**
     * Returns the adapter's own list, not a copy, so changes made through it need a notify call
     * before they show.
     */
    public List<MediaData> getList() {
        return list;
    }

    /**
     * With a null context nothing is stored, so the adapter keeps its empty list and shows zero
     * rows.
     */
    public ListRecyclerAdapter(Context context, List<MediaData> list) {
        if (context != null) {
            this.list = list;
            mContext = context;
            packageManager = mContext.getPackageManager();
        }


    }

    /**
     * Because lastPosition is kept, after swapping a list of 20 rows that were all seen for a new
     * one, only rows past position 19 slide in.
     */
    public void updateList(List<MediaData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // There is only one view type, so viewType is not read.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fmanager_media_listrow, parent, false);

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ListViewHolder viewHolder, final int viewPosition) {


        // The context must be a SendActivity, or this cast throws ClassCastException on the first
        // bind.
        if (((SendActivity) mContext).isExist((list.get(viewPosition).getMediaPath()))) {
            viewHolder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageSelection.setVisibility(View.GONE);
        }
        // media types: 4 = apk, 3 = audio, 2 = video
        if (list.get(viewPosition).getMediaType() == MediaConstants.MEDIA_APK) {
            viewHolder.img_category.setImageDrawable(packageManager.getApplicationIcon(list.get(viewPosition).getApplicationInfo()));
        }
        else if (list.get(viewPosition).getMediaType() == MediaConstants.MEDIA_AUDIO) {
            int imgSize = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
            // Audio rows force a square thumbnail, fm_list_img_height on each side, before the
            // async load fills it.
            viewHolder.img_category.getLayoutParams().height = imgSize;
            // No other branch resets these layout params, so a recycled card keeps the square size
            // when it later shows another type.
            viewHolder.img_category.getLayoutParams().width = imgSize;
            new ImageLoadAsync(mContext, viewHolder.img_category, imgSize
                    , FileUtils.getFileImage(list.get(viewPosition).getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(viewPosition).getMediaCoverPath());
        } else if (list.get(viewPosition).getMediaType() == MediaConstants.MEDIA_VIDEO) {
            int imgSize = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
            // The bind position goes to the loader together with the target ImageView.
            new VideoLoadAsync(videosFragment, viewHolder.img_category, false, imgSize, viewPosition).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(viewPosition).getMediaPath());
        } else {
            viewHolder.img_category.setImageResource(FileUtils.getFileImage(list.get(viewPosition).getMediaType()));
        }
        // The name is the text after the last slash, so "/movies/b.mp4" gives "b.mp4"; a failure
        // here is only logged and the recycled name text stays.
        try {
            viewHolder.txt_category_name.setText(list.get(viewPosition).getMediaPath().substring(list.get(viewPosition).getMediaPath().lastIndexOf("/") + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }


        viewHolder.txt_category_date.setText((FileUtils.getDate(list.get(viewPosition).getDateAdded())).toUpperCase(Locale.getDefault()));
        viewHolder.txt_category_size.setText(FileUtils.formatFileSize(list.get(viewPosition).getMediaSize()));


        // Runs after every bind, but setAnimation animates only positions beyond any seen before.
        setAnimation(viewHolder.container, viewPosition);

    }

    /**
     * Uses plain List.get, so an out-of-range position throws IndexOutOfBoundsException.
     */
    public MediaData getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView img_category;
        TextView txt_category_name;
        TextView txt_category_date;
        TextView txt_category_size;

        CardView container;
        FrameLayout imageSelection;


        public ListViewHolder(View itemView) {
            super(itemView);

            container = (CardView) itemView.findViewById(R.id.container);
            img_category = (ImageView) itemView.findViewById(R.id.img_category);
            txt_category_name = (TextView) itemView.findViewById(R.id.txt_medianame);
            txt_category_date = (TextView) itemView.findViewById(R.id.txt_mediapath);
            txt_category_size = (TextView) itemView.findViewById(R.id.txt_mediasize);
            imageSelection = (FrameLayout) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            itemView.setOnClickListener(this);

            itemView.setOnLongClickListener(this);


        }

        @Override
        public void onClick(View v) {
            onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press the listener consumes is not followed by a normal click on release.
            return onItemHolderLongClick(this);
        }

        public void clearAnimation() {
            container.clearAnimation();
        }

    }

    /**
     * For example, after rows 0 to 5 slide in, lastPosition is 5; scrolling back up rebinds row 2
     * without animation, and row 6 animates and sets lastPosition to 6.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }


    @Override
    public void onViewDetachedFromWindow(ListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the slide-in so a card that leaves the window does not carry it into its next
        // bind.
        holder.clearAnimation();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    private void onItemHolderClick(ListViewHolder itemHolder) {


        if (onItemClickListener != null) {
            // The parent argument is always null here, so listeners must not rely on it; the
            // position is read at click time.
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    private boolean onItemHolderLongClick(ListViewHolder itemHolder) {


        if (onItemLongClickListener != null) {

            // Without a listener the long press is reported as not handled, and the normal click
            // can still fire on release.
            return onItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
        return false;
    }


}
