/*
 * Binds file entries (MediaData), grouped into titled sections, to a sectioned RecyclerView. Plain
 * items use a grid card, media and apps use list rows, and each section gets a header row. The
 * outer list gives the sections and each inner list the items; the count and bind methods read
 * them by section and relative position, and the update methods swap the list and notify the view.
 * The numbers returned by getItemViewType must match the cases in onCreateViewHolder and
 * onBindViewHolder. Each item holder loads its picture in the background, shows a selection
 * overlay when the host activity reports the path as chosen, and reports taps to listeners in
 * section coordinates.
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

public class ReceivedRecyclerAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Section titles, indexed by section number. Nothing ties its size to lists, so header binding
     * checks bounds rather than assuming one title per section.
     */
    private List<String> headers;
    /**
     * One inner list per section. The section count and per-section item counts come from here,
     * and every item bind reads lists.get(section).get(relativePosition).
     */
    private List<List<MediaData>> lists;
    private Context mContext;
    /**
     * Square side of a grid cell, fixed once in the constructor and reapplied on each grid bind.
     */
    private int image_height;
    private int app_icon_height;
    private int media_size;

    public List<String> getHeaders() {
        return headers;
    }

    public void updateHeader() {

    }

    /**
     * Replaces the data, then notifies a single removal. The position is the one RecyclerView
     * sees, not an index inside a section. The headers list is left unchanged.
     */
    public void updateRemove(List<List<MediaData>> lists,int position) {
        this.lists = lists;
        notifyItemRemoved(position);
    }

    /**
     * Replaces the data and redraws every row, so section boundaries and positions are rebuilt
     * from the new list.
     */
    public void updateRemove(List<List<MediaData>> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public void updateList(List<List<MediaData>> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public ReceivedRecyclerAdapter(Context mContext, List<String> headers, List<List<MediaData>> lists) {
        this.headers = headers;
        this.lists = lists;
        this.mContext = mContext;
        packageManager = mContext.getPackageManager();
        // Splits the screen width into three columns after taking off two gaps and two paddings.
        // For example, width 1080, gap 8 and padding 4 give (1080 - (16 + 8)) / 3 = 352 pixels.
        image_height = (ShareAllApplication.width - (mContext.getResources().getDimensionPixelSize(R.dimen.fm_grid_horizontalspace) * 2 + mContext.getResources().getDimensionPixelSize(R.dimen.fm_grid_padding) * 2)) / 3;
        // App icons are sized as five grid gaps, so a gap of 8 pixels gives a 40 pixel icon.
        app_icon_height = mContext.getResources().getDimensionPixelSize(R.dimen.fm_grid_horizontalspace) * 5;
        // Height used instead of image_height for video and audio thumbnails.
        media_size = mContext.getResources().getDimensionPixelSize(R.dimen.video_size);


    }


    @Override
    public int getSectionCount() {
        // The section count follows lists alone. Headers are looked up afterwards and may be
        // missing for some sections.
        return lists.size();
    }

    @Override
    public int getItemCount(int section) {
        return lists.get(section).size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        // The cast holds only because onCreateViewHolder builds an RHeaderHolder for the header
        // type and for any unmatched type.
        RHeaderHolder pHolder = (RHeaderHolder) holder;
        // A section one past the last title reuses the last title. With 3 titles, section 3 shows
        // headers.get(2).
        if (section == headers.size())
            section = section - 1;
        // Any other out-of-range section leaves the title untouched, so a recycled header keeps
        // the text it last showed.
        if (section > -1 && headers.size() > 0 && section < headers.size()) {
            pHolder.title.setText(headers.get(section));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        // The item is read before the view type is checked, so section and relativePosition must
        // be valid even for item types that bind nothing.
        MediaData item = lists.get(section).get(relativePosition);
        // Each case casts to the holder class that onCreateViewHolder creates for the same number,
        // so the two switches must stay in step.
        switch (getItemViewType(section, relativePosition, absolutePosition)) {
            case 3:
                RViewHolder pHolder = (RViewHolder) holder;
                pHolder.bindView(item, relativePosition, absolutePosition);
                // Every bound item container goes through setAnimation, which animates only
                // positions beyond the furthest one reached so far.
                setAnimation(pHolder.container, absolutePosition);
                break;

            case 2:
                RViewHolderApp appHolder = (RViewHolderApp) holder;
                appHolder.bindView(item, relativePosition, absolutePosition);
                setAnimation(appHolder.container, absolutePosition);
                break;
            case 1:
                RViewHolderMedia audioHolder = (RViewHolderMedia) holder;
                audioHolder.bindView(item, relativePosition, absolutePosition);
                setAnimation(audioHolder.container, absolutePosition);
                break;
            default:
                break;
        }


    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        // The base class's item type is renumbered to 3, the grid card. Header and other base
        // types pass through unchanged, so onCreateViewHolder can still match VIEW_TYPE_HEADER.
        if (super.getItemViewType(section, relativePosition, absolutePosition) == VIEW_TYPE_ITEM) {
            return 3;
        } else {
            return super.getItemViewType(section, relativePosition, absolutePosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // 3 builds the grid card, 1 the media row, 2 the app row, and the header type builds the
        // section title.
        switch (viewType) {
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_grid_item, parent, false);
                return new RViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item_media, parent, false);
                return new RViewHolderMedia(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item_app, parent, false);
                return new RViewHolderApp(view);
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_grid_header, parent, false);
                return new RHeaderHolder(view);
            // Any unknown type also gets a header layout, so onBindHeaderViewHolder's cast cannot
            // fail on an unmatched type.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_grid_header, parent, false);
                return new RHeaderHolder(view);
        }

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Only grid cards stop their running entry animation when scrolled off, so a recycled card
        // does not reappear mid-animation.
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof RViewHolder) {
            ((RViewHolder) holder).clearAnimation();
        }
    }

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Created in the constructor, and fetched again in the bind methods if it is null.
     */
    private PackageManager packageManager;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }


    private void onItemHolderClick(RViewHolderBase holder) {
        if (onItemClickListener != null) {
            // The flat adapter position is converted by the base class into a section index
            // (element 0) and a position within that section (element 1).
            int[] positions = getSectionIndexAndRelativePosition(holder.getAdapterPosition());
            // Nothing happens when no listener is set. The listener receives the view, section,
            // relative position, flat position and item id.
            onItemClickListener.onItemClick(holder.itemView, positions[0], positions[1], holder.getAdapterPosition(), holder.getItemId());
        }
    }

    private void onItemHolderLongClick(RViewHolderBase holder) {
        if (onItemLongClickListener != null) {
            int[] positions = getSectionIndexAndRelativePosition(holder.getAdapterPosition());
            onItemLongClickListener.onItemClick(holder.itemView, positions[0], positions[1], holder.getAdapterPosition(), holder.getItemId());
        }
    }


    /**
     * Shared base of the three item holders. It registers itself for both tap kinds on the whole
     * row and passes them to the adapter's listener dispatch.
     */
    public class RViewHolderBase extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public RViewHolderBase(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            System.out.println("RViewHolderBase.onClick");
            onItemHolderClick(this);

        }

        @Override
        public boolean onLongClick(View view) {
            onItemHolderLongClick(this);
            // Returning true marks the long press as handled, so Android does not also deliver a
            // click when the finger lifts.
            return true;
        }
    }

    /**
     * Grid card with a square image, an optional title and a selection overlay that matches the
     * image height.
     */
    public class RViewHolder extends RViewHolderBase {
        private CardView container;
        private ImageView image;
        private TextView textView;
        protected FrameLayout app_select;

        public RViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            image = itemView.findViewById(R.id.img_category);
            textView = itemView.findViewById(R.id.txt_medianame);
            app_select = itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            // The overlay is kept the same height as the image so it covers the whole picture.
            image.getLayoutParams().height = image_height;
            app_select.getLayoutParams().height = image_height;
        }

        public void clearAnimation() {
            container.clearAnimation();
        }

        public void bindView(final MediaData item, final int relativePosition, final int absolutePosition) {
            // Back to grid-cell height, as a card last bound to a video or cover item is taller.
            image.getLayoutParams().height = image_height;
            app_select.getLayoutParams().height = image_height;

            // An APK item with no ApplicationInfo falls back to reading the archive file.
            if (item.getMediaType() == MediaConstants.MEDIA_APK) {
                if (item.getApplicationInfo() != null) {
                    // The lazy fetch covers a packageManager that is null here, so the icon lookup
                    // always has a manager.
                    if (packageManager == null)
                        packageManager = mContext.getPackageManager();
                    image.setImageDrawable(packageManager.getApplicationIcon(item.getApplicationInfo()));
                } else {
                    try {
                        // The package is read from the archive at the media path, installed or
                        // not, then its source paths are pointed at that file, so the icon is read
                        // from it; a file that is not a readable archive falls back to the generic
                        // app icon.
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(item.getMediaPath(), PackageManager.GET_PERMISSIONS);
                        packageInfo.applicationInfo.sourceDir = item.getMediaPath();
                        packageInfo.applicationInfo.publicSourceDir = item.getMediaPath();
                        image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        e.printStackTrace();
                        image.setImageResource(R.drawable.fmanager_ic_cat_app);
                    }

                }

            } else if (item.getMediaType() == MediaConstants.MEDIA_VIDEO) {

                // Video and audio cells switch to media_size, which is why each bind first resets
                // the height to image_height.
                image.getLayoutParams().height = media_size;
                app_select.getLayoutParams().height = media_size;
                image.setPadding(0, 0, 0, 0);
                // The cast requires the adapter's context to be an AppCompatActivity; any other
                // context throws ClassCastException here. The video thumbnail is loaded on
                // MediaAsync's pool, and the flat position is passed along.
                new VideoLoadAsync((AppCompatActivity) mContext, image, false, image_height, absolutePosition).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, item.getMediaPath());
            } else if (item.getMediaType() == MediaConstants.MEDIA_AUDIO) {
                image.getLayoutParams().height = media_size;
                app_select.getLayoutParams().height = media_size;
                System.out.println("RViewHolder.bindView " + item.getMediaCoverPath());
                image.setPadding(0, 0, 0, 0);
                // Audio shows its cover art file instead of the media file, along with the default
                // picture that FileUtils gives for the audio type.
                new ImageLoadAsync(mContext, image, media_size, FileUtils.getFileImage(item.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, item.getMediaCoverPath());
            } else {
                System.out.println("RViewHolder.bindView " + item.getMediaType());
                image.setPadding(0, 0, 0, 0);
                // Other files ask for a picture a third of the screen wide, loaded from the file
                // path with the type's default image from FileUtils.
                new ImageLoadAsync(mContext, image, ShareAllApplication.width / 3, FileUtils.getFileImage(item.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, item.getMediaPath());
            }
            // Videos and images are recognisable by picture alone, so their title is hidden and
            // cleared. Every other type shows its title.
            if (item.getMediaType() == MediaConstants.MEDIA_VIDEO || item.getMediaType() == MediaConstants.MEDIA_IMAGE) {
                textView.setVisibility(View.GONE);
                textView.setText("");
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(item.getMediaTitle());
            }
            // The overlay is set on every bind because views are recycled. It is visible only when
            // the host activity, received files or search, reports this path as chosen. Any other
            // host always hides it.
            if (mContext instanceof ReceivedFilesActivityNew) {
                if (((ReceivedFilesActivityNew) mContext).isExist(item.getMediaPath())) {
                    app_select.setVisibility(View.VISIBLE);
                } else {
                    app_select.setVisibility(View.GONE);
                }
            } else if (mContext instanceof SearchActivityNew) {
                if (((SearchActivityNew) mContext).isExist(item.getMediaPath())) {
                    app_select.setVisibility(View.VISIBLE);
                } else {
                    app_select.setVisibility(View.GONE);
                }
            } else {
                app_select.setVisibility(View.GONE);
            }
        }
    }

    /**
     * List row for video and audio, showing size, title, duration and a thumbnail whose frame
     * width depends on the type.
     */
    public class RViewHolderMedia extends RViewHolderBase {
        private CardView container;
        private ImageView image;
        private TextView textView;
        private TextView txt_mediasize;
        private TextView txt_mediaduration;
        protected FrameLayout app_select;
        private FrameLayout image_frame;

        public RViewHolderMedia(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            image = itemView.findViewById(R.id.img_category);
            textView = itemView.findViewById(R.id.txt_medianame);
            app_select = itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);

            image_frame = itemView.findViewById(R.id.image_frame);
            txt_mediasize = itemView.findViewById(R.id.txt_mediasize);
            txt_mediaduration = itemView.findViewById(R.id.txt_media_length);


        }

        public void clearAnimation() {
            container.clearAnimation();
        }

        public void bindView(final MediaData item, int relativePosition, final int absolutePosition) {
            // The size comes from FileUtils.formatFileSize on the stored byte count.
            txt_mediasize.setText(FileUtils.formatFileSize(item.getMediaSize()));
            textView.setText(item.getMediaTitle());
            // getDuration is passed straight to convertSecondsToHMmSs, which divides by 1000, so
            // the value is taken as milliseconds.
            txt_mediaduration.setText(convertSecondsToHMmSs(item.getDuration()));
            if (item.getMediaType() == MediaConstants.MEDIA_VIDEO) {
                // A video frame is image_height wide with a media_size high image; an audio frame
                // is media_size on both axes.
                image_frame.getLayoutParams().width = image_height;
                image.getLayoutParams().height = media_size;
                app_select.getLayoutParams().height = media_size;
                image.setPadding(0, 0, 0, 0);
                new VideoLoadAsync((AppCompatActivity) mContext, image, false, image_height, absolutePosition).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, item.getMediaPath());
            } else if (item.getMediaType() == MediaConstants.MEDIA_AUDIO) {
                image_frame.getLayoutParams().width = media_size;
                image.getLayoutParams().height = media_size;
                app_select.getLayoutParams().height = media_size;
                System.out.println("RViewHolder.bindView " + item.getMediaCoverPath());
                image.setPadding(0, 0, 0, 0);
                new ImageLoadAsync(mContext, image, media_size, FileUtils.getFileImage(item.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, item.getMediaCoverPath());
            } else {
                image.setPadding(0, 0, 0, 0);
                new ImageLoadAsync(mContext, image, ShareAllApplication.width / 3, FileUtils.getFileImage(item.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, item.getMediaPath());
            }

            // The selection overlay follows the same host-activity check as the grid card.
            if (mContext instanceof ReceivedFilesActivityNew) {
                if (((ReceivedFilesActivityNew) mContext).isExist(item.getMediaPath())) {
                    app_select.setVisibility(View.VISIBLE);
                } else {
                    app_select.setVisibility(View.GONE);
                }
            } else if (mContext instanceof SearchActivityNew) {
                if (((SearchActivityNew) mContext).isExist(item.getMediaPath())) {
                    app_select.setVisibility(View.VISIBLE);
                } else {
                    app_select.setVisibility(View.GONE);
                }
            } else {
                app_select.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Splits a millisecond count into clock fields. For example, 3723000 ms gives 3723 seconds,
     * shown as 01:02:03.
     */
    private String convertSecondsToHMmSs(long millis) {
        long seconds = (millis / 1000) % 60;
        long minutes = ((millis / 1000
        ) / 60) % 60;
        long hours = ((millis / 1000
        ) / 60) / 60;
        // Hours are taken modulo 24, so 90061000 ms (25 h 1 m 1 s) prints as 01:01:01.
        return String.format("%02d:%02d:%02d", (hours % 24), minutes, seconds);
    }

    /**
     * App row with an icon, size, title, install or run label and a selection overlay, all sized
     * from app_icon_height.
     */
    public class RViewHolderApp extends RViewHolderBase {
        private CardView container;
        private ImageView image;
        private TextView textView;
        private TextView txt_mediasize;
        private TextView app_action;
        protected FrameLayout app_select;
        private FrameLayout image_frame;

        public RViewHolderApp(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            image = itemView.findViewById(R.id.img_category);
            textView = itemView.findViewById(R.id.txt_medianame);
            app_select = itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            image_frame = itemView.findViewById(R.id.image_frame);
            txt_mediasize = itemView.findViewById(R.id.txt_mediasize);
            app_action = itemView.findViewById(R.id.app_action);
            // The icon frame, icon and overlay share one square size, set once here and not
            // changed by bindView.
            image_frame.getLayoutParams().width = app_icon_height;
            image.getLayoutParams().height = app_icon_height;
            app_select.getLayoutParams().height = app_icon_height;


        }

        /**
         * A package counts as installed when getPackageInfo finds it. NameNotFoundException turns
         * into false, and no flags are requested.
         */
        private boolean isPackageInstalled(String packagename) {
            try {
                mContext.getPackageManager().getPackageInfo(packagename, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public void clearAnimation() {
            container.clearAnimation();
        }

        public void bindView(final MediaData item, int relativePosition, final int absolutePosition) {
            txt_mediasize.setText(FileUtils.formatFileSize(item.getMediaSize()));
            // The action label says install when the item's package is absent and run when it is
            // present. The lookup runs on every bind.
            if (!isPackageInstalled(item.getAppPackage())) {
                app_action.setText(mContext.getString(R.string.app_install));
            } else {
                app_action.setText(mContext.getString(R.string.app_run));
            }
            // APK icons come either from the stored ApplicationInfo or from the archive itself;
            // other types load a picture in the background like the grid card.
            if (item.getMediaType() == MediaConstants.MEDIA_APK) {
                if (item.getApplicationInfo() != null) {
                    if (packageManager == null)
                        packageManager = mContext.getPackageManager();
                    image.setImageDrawable(packageManager.getApplicationIcon(item.getApplicationInfo()));
                } else {
                    try {
                        // The package is read from the archive at the media path, installed or
                        // not, then its source paths are pointed at that file, so the icon is read
                        // from it; a file that is not a readable archive falls back to the generic
                        // app icon.
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(item.getMediaPath(), PackageManager.GET_PERMISSIONS);
                        packageInfo.applicationInfo.sourceDir = item.getMediaPath();
                        packageInfo.applicationInfo.publicSourceDir = item.getMediaPath();
                        image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        e.printStackTrace();
                        image.setImageResource(R.drawable.fmanager_ic_cat_app);
                    }

                }

            } else {
                // Non-APK rows load a picture a third of the screen wide from the media path.
                image.setPadding(0, 0, 0, 0);
                new ImageLoadAsync(mContext, image, ShareAllApplication.width / 3, FileUtils.getFileImage(item.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, item.getMediaPath());
            }
            // Same title rule as the grid card: hidden for videos and images, shown for all other
            // types.
            if (item.getMediaType() == MediaConstants.MEDIA_VIDEO || item.getMediaType() == MediaConstants.MEDIA_IMAGE) {
                textView.setVisibility(View.GONE);
                textView.setText("");
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(item.getMediaTitle());
            }
            // The selection overlay again follows the host activity's isExist check.
            if (mContext instanceof ReceivedFilesActivityNew) {
                if (((ReceivedFilesActivityNew) mContext).isExist(item.getMediaPath())) {
                    app_select.setVisibility(View.VISIBLE);
                } else {
                    app_select.setVisibility(View.GONE);
                }
            } else if (mContext instanceof SearchActivityNew) {
                if (((SearchActivityNew) mContext).isExist(item.getMediaPath())) {
                    app_select.setVisibility(View.VISIBLE);
                } else {
                    app_select.setVisibility(View.GONE);
                }
            } else {
                app_select.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds only the section title view. Its text is set by onBindHeaderViewHolder.
     */
    public class RHeaderHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public RHeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.header);
        }
    }

    public interface OnItemClickListener {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemClick(View view, int section, int relativePosition, int absolutePosition, long id);

    }

    /**
     * Receives the same arguments as the click listener, filled in by onItemHolderLongClick.
     */
    public interface OnItemLongClickListener {
        /**
         * Callback for when an item has been long-pressed.
         */
        public void onItemClick(View view, int section, int relativePosition, int absolutePosition, long id);

    }

    /**
     * The furthest flat position animated so far. It only grows inside setAnimation and nothing in
     * the class resets it, so rows scrolled back into view, or rebound after a data swap at
     * positions already reached, are not animated again.
     */
    private int lastPosition = -1;

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }


}
