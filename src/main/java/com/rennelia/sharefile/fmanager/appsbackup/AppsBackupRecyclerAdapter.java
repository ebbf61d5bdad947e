/*
 * Shows a list of AppInfo entries as card rows in a RecyclerView, in a mode fixed at construction.
 * In INSTALLED mode the row button reads backup, and a check mark appears for apps already
 * archived. In ARCHIVED mode the button reads restore and the mark is hidden. Icons come from a
 * cached bitmap, or are loaded from the APK file when no bitmap is cached. Taps and long presses
 * are passed to AdapterView-style listeners with the row's adapter position, and a per-row flag
 * array is rebuilt whenever the list is replaced.
 */
package com.rennelia.sharefile.fmanager.appsbackup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;

import java.util.List;

public class AppsBackupRecyclerAdapter extends RecyclerView.Adapter<AppsBackupRecyclerAdapter.InstallHolder> {
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;
    private Context context;
    private List<AppInfo> packageList;
    /**
     * Mode values for mType; any other value leaves the button text and check mark as the layout
     * or recycled row set them.
     */
    protected static final int INSTALLED = 1;
    protected static final int ARCHIVED = 2;
    private int mType = 0;
    /**
     * One flag per row, all false after construction or updateList; indexes must stay below
     * getItemCount, since isChecked reads the array directly.
     */
    public boolean[] mCheckStates;
    public int selected_counter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    public AppsBackupRecyclerAdapter(Context c, List<AppInfo> packageList, int type) {
        context = c;
        this.packageList = packageList;
        mCheckStates = new boolean[packageList.size()];
        mType = type;
    }

    /**
     * Replaces the list and resets every check flag; lastPosition is kept, so only rows beyond the
     * highest position already animated slide in afterwards.
     */
    public void updateList(List<AppInfo> packageList) {
        this.packageList = packageList;
        mCheckStates = new boolean[packageList.size()];
        notifyDataSetChanged();
    }

    @Override
    public InstallHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fmanager_appbackuprow, parent, false);
        return new InstallHolder(view);
    }

    @Override
    public void onBindViewHolder(InstallHolder holder, int position) {
        AppInfo appInfo = packageList.get(position);
        if (appInfo != null) {
            // A cached bitmap is used first so the APK does not have to be parsed on every bind.
            Bitmap bitmap = appInfo.getAppIconBitmap();
            if (bitmap != null) {
                holder.app_icon.setImageBitmap(bitmap);
            } else {
                try {
                    // Reads the APK at getPath(); pointing sourceDir and publicSourceDir at that
                    // file lets getApplicationIcon load the icon from the archive. A null result
                    // from getPackageArchiveInfo throws NullPointerException on the next line,
                    // which the catch below handles.
                    PackageInfo packInfo = context.getPackageManager().getPackageArchiveInfo(appInfo.getPath(), PackageManager.GET_PERMISSIONS);
                    packInfo.applicationInfo.sourceDir = appInfo.getPath();
                    packInfo.applicationInfo.publicSourceDir = appInfo.getPath();
                    Drawable icon = context.getPackageManager().getApplicationIcon(packInfo.applicationInfo);
                    holder.app_icon.setImageDrawable(icon);
                } catch (Exception e) {
                    // Clears the recycled view's old icon when the APK cannot be read, so the
                    // previous row's icon does not remain.
                    holder.app_icon.setImageBitmap(null);
                }
            }

            holder.apkname.setText(appInfo.getAppName());
            // In INSTALLED mode the mark shows whether the app already has an archived copy.
            if (mType == INSTALLED) {
                if (appInfo.isAppArchived()) {
                    holder.app_select.setVisibility(View.VISIBLE);
                } else {
                    holder.app_select.setVisibility(View.GONE);
                }
            } else if (mType == ARCHIVED) {
                holder.app_select.setVisibility(View.GONE);
            }
        }
        setAnimation(holder.container, position);
    }

    /**
     * Example: once rows 0–7 have animated, lastPosition is 7; binding row 8 animates it and sets
     * lastPosition to 8, while binding row 3 again on scroll-back does nothing.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Matches on package name rather than on the object, returning the index indexOf gives for the
     * first match, or -1 when no entry matches; a null package name on the argument throws
     * NullPointerException.
     */
    public int getItemIndex(AppInfo appInfo) {
        for (AppInfo app: packageList) {
            if (appInfo.getPackageName().equals(app.getPackageName())) {
                return packageList.indexOf(app);
            }
        }
        return -1;
    }

    public AppInfo getItem(int position) {
        return packageList.get(position);
    }

    public boolean isChecked(int position) {
        return mCheckStates[position];
    }

    @Override
    public void onViewDetachedFromWindow(InstallHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return packageList.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    private void onItemHolderClick(InstallHolder holder) {
        if(onItemClickListener != null) {
            // The parent is null because there is no AdapterView. The position comes from
            // getAdapterPosition, which is NO_POSITION (-1) while the item is being removed. The
            // id is NO_ID because this adapter does not enable stable ids.
            onItemClickListener.onItemClick (null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }
    }

    private void onItemHolderLongClick(InstallHolder holder) {
        if(onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }
    }

    protected class InstallHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                                                                          View.OnLongClickListener {
        private ImageView app_icon;
        private TextView apkname;
        protected ImageView app_select;
        private CardView container;
        private Button app_status;


        public InstallHolder(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.container);
            app_icon = (ImageView) itemView.findViewById(R.id.img_category);
            apkname = (TextView) itemView.findViewById(R.id.txt_medianame);
            app_select = (ImageView) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            app_status = (Button) itemView.findViewById(R.id.app_status);
            // The button label is set once per holder, which is enough because mType is assigned
            // only in the constructor.
            if (mType == INSTALLED) {
                app_status.setText(context.getString(R.string.option_backup));
            } else if (mType == ARCHIVED) {
                app_status.setText(context.getString(R.string.option_restore));
            }
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            onItemHolderLongClick(this);
            // Returning false leaves the long press unconsumed, so the view can also deliver a
            // normal click when the finger lifts.
            return false;
        }

        public void clearAnimation()
        {
            container.clearAnimation();
        }
    }
}
