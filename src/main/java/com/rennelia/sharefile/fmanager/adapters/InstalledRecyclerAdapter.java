/*
 * Shows APK entries in a RecyclerView grouped into titled sections, where headers and lists run in
 * parallel: section i takes its title from headers.get(i) and its rows from lists.get(i). The
 * sectioned base class supplies the section, relative and absolute positions that the bind and
 * click paths here work with. Each item row shows the file size, an icon from the cached bitmap or
 * read from the APK itself, the app name, and a selection mark that the hosting SendActivity
 * reports. Clicks are mapped back to section coordinates and passed to the optional listeners.
 */
package com.rennelia.sharefile.fmanager.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.SendActivity;
import com.rennelia.sharefile.fmanager.appsbackup.AppInfo;
import com.rennelia.sharefile.fmanager.appsbackup.Utility;
import com.rennelia.sharefile.fmanager.utils.SectionedRecyclerViewAdapter;

import java.io.File;
import java.util.List;

public class InstalledRecyclerAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {


    /**
     * Highest absolute position animated so far; it starts at -1 so the first bound row, position
     * 0, animates.
     */
    private int lastPosition = -1;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Indexed by section in step with lists, so it needs at least as many titles as lists has
     * inner lists, or binding a header fails with IndexOutOfBoundsException.
     */
    private List<String> headers;
    private List<List<AppInfo>> lists;
    private Context mContext;


    /**
     * The lists are kept as given, not copied, and the context must be a SendActivity because item
     * binding casts it.
     */
    public InstalledRecyclerAdapter(Context context, List<String> headers, List<List<AppInfo>> lists) {
        this.headers = headers;
        this.lists = lists;
        mContext = context;
    }

    @Override
    public int getSectionCount() {
        // The section count comes from lists, not headers.
        return lists.size();
    }

    @Override
    public int getItemCount(int section) {
        return lists.get(section).size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int section) {
        RHeaderHolder headerHolder = (RHeaderHolder) viewHolder;

        headerHolder.title.setText(headers.get(section));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        RViewHolder itemHolder = (RViewHolder) holder;
        AppInfo appInfo = lists.get(section).get(relativePosition);
        if (appInfo != null) {
            try {

                // File.length() returns 0 for a file that no longer exists, so a removed APK shows
                // a zero size instead of failing.
                itemHolder.txt_size_date.setText(Utility.formatSize(new File(appInfo.getPath()).length()));

                Bitmap icon = appInfo.getAppIconBitmap();
                if (icon != null) {
                    itemHolder.app_icon.setImageBitmap(icon);
                } else {
                    // With no cached bitmap, the installed package's info is fetched and its
                    // source paths are pointed at this APK, so getApplicationIcon reads the icon
                    // from that file; if the package is not installed, getPackageInfo throws
                    // NameNotFoundException and the row shows no icon.
                    try {
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
                        packageInfo.applicationInfo.sourceDir = appInfo.getPath();
                        packageInfo.applicationInfo.publicSourceDir = appInfo.getPath();
                        itemHolder.app_icon.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        itemHolder.app_icon.setImageBitmap(null);
                    }

                }
                itemHolder.apkname.setText(appInfo.getAppName());
                // The selection key joins the fields with colons, so an app named Notes at
                // /sdcard/a.apk with package org.notes is looked up as
                // "app:Notes:/sdcard/a.apk:org.notes".
                if (((SendActivity) mContext).isExist("app:" + appInfo.getAppName() + ":" + appInfo.getPath() + ":" + appInfo.getPackageName())) itemHolder.app_select.setVisibility(View.VISIBLE);
                else itemHolder.app_select.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This runs even when appInfo is null, so the position still advances lastPosition.
        setAnimation(itemHolder.container, absolutePosition);
    }


    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        return super.getItemViewType(section, relativePosition, absolutePosition);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    private void onItemHolderClick(RViewHolder itemHolder) {


        if (onItemClickListener != null) {
            // The position is read when the click happens rather than when the row was bound, so
            // rows moved since binding report where they are now.
            int[] sectionIndexAndRelativePosition = getSectionIndexAndRelativePosition(itemHolder.getAdapterPosition());
            onItemClickListener.onItemClick(itemHolder.itemView, sectionIndexAndRelativePosition[0], sectionIndexAndRelativePosition[1], itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(RViewHolder itemHolder) {


        if (onItemLongClickListener != null) {
            int[] sectionIndexAndRelativePosition = getSectionIndexAndRelativePosition(itemHolder.getAdapterPosition());
            onItemLongClickListener.onItemClick(itemHolder.itemView, sectionIndexAndRelativePosition[0], sectionIndexAndRelativePosition[1], itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                // item row
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fmanager_appsrow, parent, false);
                holder = new RViewHolder(view);
                break;
            default:
                // header, footer and any other type use the header layout
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_fragment_header, parent, false);
                holder = new RHeaderHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Header holders never get an animation, so only item rows are cleared.
        if (holder instanceof RViewHolder) {
            ((RViewHolder) holder).clearAnimation();
        }
    }

    /**
     * For example, after rows 0 to 7 are bound, lastPosition is 7; scrolling back up rebinds row 3
     * with no animation, and row 8 animates and sets lastPosition to 8.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public class RViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView txt_size_date;
        private TextView apkname;
        private ImageView app_icon;
        private CardView container;
        /**
         * Overlay made visible only on rows that the activity reports as selected.
         */
        protected FrameLayout app_select;

        public RViewHolder(View itemView) {
            super(itemView);


            container = (CardView) itemView.findViewById(R.id.container);
            app_icon = (ImageView) itemView.findViewById(R.id.img_category);
            apkname = (TextView) itemView.findViewById(R.id.txt_medianame);
            txt_size_date = (TextView) itemView.findViewById(R.id.txt_mediasize);
            app_select = (FrameLayout) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            onItemHolderLongClick(this);
            // Returning true consumes the long press, so no normal click follows on release.
            return true;
        }

        /**
         * Stops the slide-in started by setAnimation, so a card that leaves the window does not
         * keep its animation into its next use.
         */
        public void clearAnimation() {
            container.clearAnimation();
        }
    }

    public class RHeaderHolder extends RecyclerView.ViewHolder {
        private TextView title;


        public RHeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.header);
        }
    }

    /**
     * Receives the section, the position inside that section, the absolute adapter position and
     * the holder's item id.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int section, int relativePosition, int absolutePosition, long id);
    }

    /**
     * Uses the same signature as the click listener, and its method is also named onItemClick.
     */
    public interface OnItemLongClickListener {
        void onItemClick(View v, int section, int relativePosition, int absolutePosition, long id);
    }
}
