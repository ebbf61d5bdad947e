/*
 * Feeds a ListView with one row per MediaData entry, reusing row views through a holder stored in
 * each view's tag. Each row gets a selection mark from the hosting SendActivity keyed by media
 * path, an icon chosen by media type, the file name cut from the path, an upper-cased date and a
 * formatted size. Audio covers and video thumbnails are loaded on MediaAsync's shared executor,
 * while APK icons and per-type images are set directly. updateList swaps in a whole new list and
 * asks the ListView to redraw.
 */
package com.rennelia.sharefile.fmanager.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.SendActivity;
import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.media.ImageLoadAsync;
import com.rennelia.sharefile.fmanager.media.MediaAsync;
import com.rennelia.sharefile.fmanager.media.VideoLoadAsync;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.fragments.VideosFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListAdapter extends BaseAdapter {
    public boolean viewCheckbox;
    /**
     * Set by the owner before rows are drawn; every video thumbnail load receives it as it is.
     */
    public VideosFragment videosFragment;
    private List<MediaData> list = new ArrayList<>();
    private PackageManager packageManager;
    private Context mContext;
    private LayoutInflater inflater;


    /**
     * With a null context nothing is stored, so the adapter keeps its empty list and reports zero
     * rows.
     */
    public ListAdapter(Context context, List<MediaData> list) {
        if (context != null) {
            this.list = list;
            mContext = context;
            inflater = LayoutInflater.from(mContext);
            packageManager = mContext.getPackageManager();
        }


    }

    /**
     * Replaces the list outright, with no copy or diff; every visible row is rebound.
     */
    public void updateList(List<MediaData> list) {
        this.list = list;
        notifyDataSetChanged();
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its holder in the tag, so lookups by id happen only when
        // a row is first inflated.
        if (convertView == null && inflater != null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fmanager_media_listrow, parent, false);

            viewHolder.img_category = (ImageView) convertView.findViewById(R.id.img_category);
            viewHolder.txt_category_name = (TextView) convertView.findViewById(R.id.txt_medianame);
            viewHolder.txt_category_date = (TextView) convertView.findViewById(R.id.txt_mediapath);
            viewHolder.txt_category_size = (TextView) convertView.findViewById(R.id.txt_mediasize);
            viewHolder.imageSelection = (FrameLayout) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // The selection key here is the bare media path, unlike the "app:" key built for installed
        // apps.
        if (((SendActivity) mContext).isExist((list.get(position).getMediaPath()))) {
            viewHolder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageSelection.setVisibility(View.GONE);
        }
        // media types: 4 = apk, 3 = audio, 2 = video
        if (list.get(position).getMediaType() == MediaConstants.MEDIA_APK) {
            // APK rows take their icon from the ApplicationInfo stored on the entry, without
            // reading the file again.
            viewHolder.img_category.setImageDrawable(packageManager.getApplicationIcon(list.get(position).getApplicationInfo()));
        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_AUDIO) {
            int imgSize = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
            // Audio rows force a square thumbnail, fm_list_img_height on each side, before the
            // async load draws into the view.
            viewHolder.img_category.getLayoutParams().height = imgSize;
            // No other branch resets these layout params, so a recycled view keeps the square size
            // when it later shows another type.
            viewHolder.img_category.getLayoutParams().width = imgSize;
            new ImageLoadAsync(mContext, viewHolder.img_category, imgSize, FileUtils.getFileImage(list.get(position).getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaCoverPath());
        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_VIDEO) {
            int imgSize = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
            new VideoLoadAsync(videosFragment, viewHolder.img_category, false, imgSize, position).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaPath());
        } else {
            // FileUtils.getFileImage returns a drawable resource for the type, the same value the
            // audio load receives.
            viewHolder.img_category.setImageResource(FileUtils.getFileImage(list.get(position).getMediaType()));
        }
        // The name is the text after the last slash, so "/music/a.mp3" gives "a.mp3"; a path with
        // no slash gives lastIndexOf -1, start 0 and the whole path.
        viewHolder.txt_category_name.setText(list.get(position).getMediaPath().substring(list.get(position).getMediaPath().lastIndexOf("/") + 1));

        viewHolder.txt_category_date.setText((FileUtils.getDate(list.get(position).getDateAdded())).toUpperCase(Locale.getDefault()));
        viewHolder.txt_category_size.setText(FileUtils.formatFileSize(list.get(position).getMediaSize()));

        return convertView;
    }

    class ViewHolder {
        private ImageView img_category;
        private TextView txt_category_name;
        private TextView txt_category_date;
        private TextView txt_category_size;
        FrameLayout imageSelection;


    }
}
