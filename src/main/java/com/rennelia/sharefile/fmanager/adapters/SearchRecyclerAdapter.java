/*
 * Shows search results as a sectioned grid: each section has a header title and a list of media
 * items, and each item cell shows an app icon, a video or image thumbnail, or an icon with its
 * title. The section and item counts come from the base adapter's callbacks, which read `headers`
 * and `lists`, so both must have matching section order. Thumbnails load off the main thread
 * through the media loader tasks, and a selection overlay is shown when the hosting activity
 * reports the item's path as chosen. Clicks are turned into section and relative positions before
 * they reach the registered listeners.
 */
package com.rennelia.sharefile.fmanager.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.ShareAllApplication;
import com.rennelia.sharefile.activity.ReceivedFilesActivityNew;
import com.rennelia.sharefile.activity.SearchActivityNew;
import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.media.ImageLoadAsync;
import com.rennelia.sharefile.fmanager.media.MediaAsync;
import com.rennelia.sharefile.fmanager.media.VideoLoadAsync;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.fmanager.utils.SectionedRecyclerViewAdapter;

import java.util.List;

/**
 * Recyclerview adapter class having multiple views
 */
public class SearchRecyclerAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * One title per section, indexed by section number and read only when binding headers.
     */
    private List<String> headers;
    /**
     * Items per section: the outer list index is the section and the inner index is the position
     * within it, so getSectionCount and getItemCount read sizes straight from it.
     */
    private List<List<MediaData>> lists;
    private Context mContext;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private int image_height;
    /**
     * Highest absolute position animated so far; starting at -1 lets position 0 animate on first
     * bind.
     */
    private int lastPosition = -1;
    /**
     * Cached from the constructor and fetched again in bindView if it is ever null, for
     * installed-app icons.
     */
    private PackageManager packageManager;

    public SearchRecyclerAdapter(Context context, List<String> list, List<List<MediaData>> data) {
        this.headers = list;
        this.lists = data;
        mContext = context;
        packageManager = context.getPackageManager();
        // Cell height is a third of what remains of ShareAllApplication.width after twice the
        // spacing plus padding is removed, with integer division; for example width 1080, spacing
        // 8 and padding 8 give (1080 - 32) / 3 = 349 pixels.
        image_height = (ShareAllApplication.width - (2 * (mContext.getResources().getDimensionPixelSize(R.dimen.fm_grid_horizontalspace) + mContext.getResources().getDimensionPixelSize(R.dimen.fm_grid_padding)))) / 3;
    }

    public void updateRemove(List<List<MediaData>> updated, int section) {
        // Stores the caller's list reference, so later edits to that list are seen on the next
        // bind.
        this.lists = updated;
        // Reports a single removal at the adapter position equal to the given section number.
        notifyItemRemoved(section);
    }

    public void updateRemove(List<List<MediaData>> updated) {
        this.lists = updated;
        notifyDataSetChanged();
    }

    public void updateList(List<List<MediaData>> updated) {
        this.lists = updated;
        notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        return lists.size();
    }

    @Override
    public int getItemCount(int section) {
        return lists.get(section).size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        // A section one past the last header is clamped to the last header; for example with 3
        // headers, section 3 shows header 2.
        if (section == headers.size())
            section--;
        if (section > -1 && headers.size() > 0) {
            if (section < headers.size())
                ((RHeaderHolder) holder).title.setText(headers.get(section));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        ((RViewHolder) holder).bindView(lists.get(section).get(relativePosition), relativePosition, absolutePosition);
        // Animation is keyed on the absolute position, so it runs at most once per position per
        // scroll pass forward.
        setAnimation(((RViewHolder) holder).container, absolutePosition);
    }


    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        // Keeps the base class's header or item type, which onCreateViewHolder switches on.
        return super.getItemViewType(section, relativePosition, absolutePosition);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.onItemClickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener clickListener) {
        this.onItemLongClickListener = clickListener;
    }

    private void onItemHolderClick(RViewHolder rViewHolder) {
        if (onItemClickListener != null) {
            // The base adapter splits the flat adapter position into [section, position in
            // section]; for example with sections of 4 and 3 items plus one header each, position
            // 6 falls in section 1.
            int[] indexes = getSectionIndexAndRelativePosition(rViewHolder.getAdapterPosition());
            onItemClickListener.onItemClick(rViewHolder.itemView, indexes[0], indexes[1], rViewHolder.getAdapterPosition(), rViewHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(RViewHolder rViewHolder) {
        if (onItemLongClickListener != null) {
            int[] indexes = getSectionIndexAndRelativePosition(rViewHolder.getAdapterPosition());
            onItemLongClickListener.onItemClick(rViewHolder.itemView, indexes[0], indexes[1], rViewHolder.getAdapterPosition(), rViewHolder.getItemId());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any type other than VIEW_TYPE_ITEM gets a header holder, so only item positions may
        // reach onBindViewHolder, which casts to RViewHolder.
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_grid_item, parent, false);
                return new RViewHolder(view);

            case VIEW_TYPE_HEADER:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_grid_header, parent, false);
                return new RHeaderHolder(view);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int section, int relativePos, int absolutePos, long itemId);
    }

    public interface OnItemLongClickListener {
        void onItemClick(View view, int section, int relativePos, int absolutePos, long itemId);
    }

    public class RHeaderHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public RHeaderHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.header);
        }
    }

    public class RViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView textView;
        private ImageView image;
        protected FrameLayout app_select;
        private CardView container;

        public RViewHolder(View view) {
            super(view);
            container = (CardView) view.findViewById(R.id.container);
            image = (ImageView) view.findViewById(R.id.img_category);
            textView = (TextView) view.findViewById(R.id.txt_medianame);
            app_select = (FrameLayout) view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);

            // The whole cell is clickable; both handlers forward to the adapter, which resolves
            // positions at click time rather than at bind time.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            // The image and the selection overlay share the computed height so the overlay covers
            // the whole thumbnail.
            image.getLayoutParams().height = image_height;
            app_select.getLayoutParams().height = image_height;
        }

        @Override
        public void onClick(View v) {
            onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            onItemHolderLongClick(this);
            // Returning true consumes the long press so a normal click is not also delivered.
            return true;
        }

        public void clearAnimation() {
            container.clearAnimation();
        }

        /**
         * This method used to bind the data with views
         *
         * @param item          the media item to show
         * @param position      position of the item within its section
         * @param mediaPosition absolute adapter position of the item
         */
        public void bindView(MediaData item, int position, int mediaPosition) {
            // 4: app, 2: video, 1: image
            if (item.getMediaType() == MediaConstants.MEDIA_APK) {
                // App icons get 40-pixel padding; the other branches reset it to 0 because the
                // holder may be recycled from an app cell.
                image.setPadding(40, 40, 40, 40);
                if (item.getApplicationInfo() != null) {

                    // Installed apps already carry ApplicationInfo, so their icon comes directly
                    // from the package manager without reading the file.
                    if (packageManager == null)
                        packageManager = mContext.getPackageManager();
                    image.setImageDrawable(packageManager.getApplicationIcon(item.getApplicationInfo()));

                } else {
                    try {
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(item.getMediaPath(), PackageManager.GET_PERMISSIONS);
                        // Pointing both source paths at getMediaPath makes getApplicationIcon load
                        // resources from that file, whether or not the package is installed.
                        packageInfo.applicationInfo.sourceDir = item.getMediaPath();
                        packageInfo.applicationInfo.publicSourceDir = item.getMediaPath();
                        image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        // Any failure, such as a file that is not a readable archive, clears the
                        // image so a recycled holder shows no stale icon.
                        image.setImageBitmap(null);
                    }
                }

            } else if (item.getMediaType() == MediaConstants.MEDIA_VIDEO) {
                image.setPadding(0, 0, 0, 0);
                // Requires the context to be an AppCompatActivity; the thumbnail is requested at a
                // third of ShareAllApplication.width and tagged with the absolute position.
                VideoLoadAsync videoLoadAsync = new VideoLoadAsync((AppCompatActivity) mContext, image, false, ShareAllApplication.width / 3, mediaPosition);
                videoLoadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, item.getMediaPath());
            } else {
                image.setPadding(0, 0, 0, 0);
                // Other types load from the path, with FileUtils.getFileImage chosen by media type
                // passed as the fallback image.
                ImageLoadAsync load = new ImageLoadAsync(mContext, image, ShareAllApplication.width / 3, FileUtils.getFileImage(item.getMediaType()));
                load.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, item.getMediaPath());
            }


            // Video and image cells rely on the thumbnail alone; the title is emptied as well as
            // hidden so a recycled cell shows no old text.
            if (item.getMediaType() == MediaConstants.MEDIA_VIDEO || item.getMediaType() == MediaConstants.MEDIA_IMAGE) {
                textView.setVisibility(View.GONE);
                textView.setText("");
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(item.getMediaTitle());
            }
            // The overlay follows each host activity's own isExist check on the item path, and is
            // shown only while that path is reported present.
            if (mContext instanceof ReceivedFilesActivityNew) {
                ReceivedFilesActivityNew receivedFilesActivity = (ReceivedFilesActivityNew) mContext;
                if (receivedFilesActivity.isExist(item.getMediaPath())) {
                    app_select.setVisibility(View.VISIBLE);
                } else {
                    app_select.setVisibility(View.GONE);
                }
            } else if (mContext instanceof SearchActivityNew) {
                SearchActivityNew searchActivity = (SearchActivityNew) mContext;
                if (searchActivity.isExist(item.getMediaPath())) {
                    app_select.setVisibility(View.VISIBLE);
                } else {
                    app_select.setVisibility(View.GONE);
                }
            } else {
                // Hosts other than the two known activities never show the overlay.
                app_select.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stops any running entrance animation when the cell leaves the screen so it does not
        // resume on a recycled view.
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof RViewHolder) {
            ((RViewHolder) holder).clearAnimation();
        }
    }

    /**
     * Applies the animation to the item views
     *
     * @param viewToAnimate the view to animate
     * @param position      absolute adapter position of the view
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Example: after positions 0 to 5 are shown, lastPosition is 5; rebinding 3 while
            // scrolling back up does not animate, while binding 6 does.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
