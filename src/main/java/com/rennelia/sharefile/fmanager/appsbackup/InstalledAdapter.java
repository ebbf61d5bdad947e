/*
 * Backs a list of app rows that show an icon, a name, a file size and a selection marker, with one
 * check flag per list position in mCheckStates. The constructor and setList size the check array
 * to the list so the positions line up. fillCheckbox sets every flag and keeps selected_counter in
 * step. getItem can map grid positions when the list is split into two sections, each preceded by
 * four positions that hold no item.
 */
package com.rennelia.sharefile.fmanager.appsbackup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.SendActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class InstalledAdapter extends BaseAdapter {
    public boolean mCheckStates[];
    public int selected_counter;
    private final int TOTAL_SECTIONS = 2;
    private final int SINGLE_ROW_VALUE = 4;
    private int extra_space = 0;
    private Context context;
    private List<AppInfo> packageList;
    private int sectioned_pos;

    public InstalledAdapter(Context context, List<AppInfo> packageList) {
        this.context = context;
        this.packageList = packageList;
        mCheckStates = new boolean[packageList.size()];
    }

    // needed if the list should appear in sections
    public void setSectionedPos(int sectioned_pos) {
        this.sectioned_pos = sectioned_pos;
        // Pads the first section to a whole row of four. For example, sectioned_pos 6 leaves a
        // remainder of 2 and gives extra_space 2. A multiple of four leaves extra_space as it was.
        int remainder = sectioned_pos % SINGLE_ROW_VALUE;
        if (remainder != 0) {
            extra_space = SINGLE_ROW_VALUE - remainder;
        }
    }

    public void fillCheckbox(boolean flag) {
        Arrays.fill(mCheckStates, flag);
        if (flag) {
            selected_counter = packageList.size();
        } else {
            selected_counter = 0;
        }
        // checkChange is an empty hook that a subclass can override to react to a bulk change
        // before the redraw.
        checkChange();
        notifyDataSetChanged();
    }

    public void setList(List<AppInfo> packageList) {
        this.packageList = packageList;
        // A new list clears every check, because the old flags would otherwise point at other
        // apps.
        mCheckStates = new boolean[packageList.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    /**
     * With sectioned_pos 6 and extra_space 2, positions 4 to 9 give items 0 to 5, and position 16
     * gives 16 - 8 - 2 = item 6.
     */
    @Override
    public AppInfo getItem(int position) {
        // maps the position to the list when sections are used
        if (sectioned_pos == 0) //this means No sections at all
            return packageList.get(position);
        else if ((position - SINGLE_ROW_VALUE) < sectioned_pos) //this means its in the first section
            return packageList.get(position - SINGLE_ROW_VALUE);
        else //this means in the second section
            return packageList.get((position - (SINGLE_ROW_VALUE * TOTAL_SECTIONS) - extra_space));

    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Uses the raw list position, with no section mapping, and doesn't redraw.
     */
    protected void setAppArchived(int position) {
        packageList.get(position).setAppArchived(true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        InstallHolder holder;
        // Inflates the layout once and caches its children in an InstallHolder tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fmanager_appsrow, parent, false);
            holder = new InstallHolder();
            holder.app_icon = convertView.findViewById(R.id.img_category);
            holder.apkname = convertView.findViewById(R.id.txt_medianame);
            holder.txt_size_date = convertView.findViewById(R.id.txt_mediasize);
            holder.app_select = convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            convertView.setTag(holder);
        } else {
            holder = (InstallHolder) convertView.getTag();
        }
        try {
            AppInfo info = packageList.get(position);
            if (info != null) {
                File file = new File(info.getPath());
                // File.length gives 0 when nothing is at the path.
                holder.txt_size_date.setText(Utility.formatSize(file.length()));

                Bitmap icon = info.getAppIconBitmap();
                if (icon != null) {
                    holder.app_icon.setImageBitmap(icon);
                } else {
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(info.getPackageName(), PackageManager.GET_PERMISSIONS);
                        // Pointing both source paths at the app's file makes getApplicationIcon
                        // read the icon from that APK. Any failure clears the icon instead.
                        packageInfo.applicationInfo.sourceDir = info.getPath();
                        packageInfo.applicationInfo.publicSourceDir = info.getPath();
                        holder.app_icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        holder.app_icon.setImageBitmap(null);
                    }
                }
                holder.apkname.setText(info.getAppName());
                // The position tag lets code that reads the marker's tag find its row.
                holder.app_select.setTag(position);
                // The marker shows only when the activity's isExist reports this path.
                if (((SendActivity) context).isExist(packageList.get(position).getPath())) {
                    holder.app_select.setVisibility(View.VISIBLE);
                } else {
                    holder.app_select.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    public boolean isChecked(int position) {
        return mCheckStates[position];
    }

    public void setChecked(int position, boolean isChecked) {
        mCheckStates[position] = isChecked;
    }

    protected void checkChange() {

    }

    protected class InstallHolder {
        protected FrameLayout app_select;
        private ImageView app_icon;
        private TextView apkname;
        private TextView txt_size_date;
    }

}
