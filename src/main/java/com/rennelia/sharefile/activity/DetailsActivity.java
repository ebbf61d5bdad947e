/*
 * Shows a detail card for either an app or a media file, both taken from the DataShare singleton.
 * onCreate runs setupAppInfo then setupMediaData, and each acts only when its object is non-null;
 * if both are set, the media pass runs last and replaces the image and texts. The isTextAttached
 * extra decides whether the file name goes in the title view or as a title line in the
 * description. Tapping anywhere on the root layout goes back.
 */
package com.rennelia.sharefile.activity;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.share.activity.BaseActivity;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.appsbackup.AppInfo;
import com.rennelia.sharefile.fmanager.media.ImageLoadAsync;
import com.rennelia.sharefile.fmanager.media.MediaAsync;
import com.rennelia.sharefile.fmanager.media.VideoLoadAsync;
import com.rennelia.sharefile.fmanager.utils.DataShare;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.File;

public class DetailsActivity extends BaseActivity {
    private AppInfo appInfo;
    private boolean isTextAttached;
    private MediaData mediaData;
    public ImageView image;
    private TextView txt_title, txt_desc;
    private RelativeLayout rootlayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_detail);
        appInfo = DataShare.getInstance().getAppInfo();
        mediaData = DataShare.getInstance().getMediaData();
        isTextAttached = getIntent().getBooleanExtra("isTextAttached", false);
        rootlayout = findViewById(R.id.rootlayout);
        image = findViewById(R.id.image);
        txt_title = findViewById(R.id.txt_title);
        txt_desc = findViewById(R.id.txt_details);
        rootlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupAppInfo();
        setupMediaData();
    }

    private void setupMediaData() {
        if (mediaData != null) {
            int type = mediaData.getMediaType();
            // Pixel size from the image_detail_height dimension, handed to the loaders as their
            // target size.
            int size = getResources().getDimensionPixelSize(R.dimen.image_detail_height);
            // An image loads from the media path, a video as a thumbnail, audio from the cover path
            // with a type icon placeholder, and an app shows its application icon.
            switch (type) {
                case MediaConstants.MEDIA_IMAGE:
                    new ImageLoadAsync(this, image, size, R.drawable.fm_transparent).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaPath());
                    break;
                case MediaConstants.MEDIA_APK:
                    image.setImageDrawable(getPackageManager().getApplicationIcon(mediaData.getApplicationInfo()));
                    break;
                case MediaConstants.MEDIA_VIDEO:
                    new VideoLoadAsync(this, image, false, size, -1).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaPath());
                    break;
                case MediaConstants.MEDIA_AUDIO:
                    new ImageLoadAsync(this, image, size, FileUtils.getFileImage(type)).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaCoverPath());
                    break;
                default:
                    // Passes an array whose single entry is null, so no file path is given, only
                    // the type-based placeholder.
                    new ImageLoadAsync(this, image, size, FileUtils.getFileImage(type)).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[1]);
                    break;
            }
            // The title is the text after the last "/": "/sdcard/DCIM/a.jpg" gives "a.jpg", and a
            // path with no slash gives the whole string since -1 + 1 is 0.
            if (isTextAttached)
                txt_title.setText(mediaData.getMediaPath().substring(mediaData.getMediaPath().lastIndexOf("/") + 1));
            else
                txt_title.setVisibility(View.GONE);

            txt_desc.setText(showFileInfo(mediaData));

        }
    }

    private void setupAppInfo() {
        if (appInfo != null) {
            Bitmap bm = appInfo.getAppIconBitmap();
            // A bitmap already held by appInfo is used as it is, skipping the archive lookup.
            if (bm != null)
                image.setImageBitmap(bm);
            else {
                try {
                    // Reads the package from the stored APK, installed or not, then points
                    // sourceDir at that path so the icon loads from that file. Size and padding
                    // are changed only on this path.
                    PackageInfo pi = getPackageManager().getPackageArchiveInfo(appInfo.getPath(), 0);
                    pi.applicationInfo.sourceDir = appInfo.getPath();
                    pi.applicationInfo.publicSourceDir = appInfo.getPath();
                    LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) image.getLayoutParams();
                    l.height = 500;
                    image.setPadding(30, 30, 30, 30);
                    image.setImageDrawable(getPackageManager().getApplicationIcon(pi.applicationInfo));
                } catch (Exception e) {
                    image.setImageBitmap(null);
                }
            }
            txt_title.setText(appInfo.getAppName());
            txt_desc.setText(showFileInfo(appInfo));
        }
    }

    /**
     * Size and last-modified date of the file at the app's path, separated by a blank line.
     */
    private String showFileInfo(AppInfo appInfo) {
        String path = appInfo.getPath();
        StringBuilder infoBuilder = new StringBuilder();
        File file = new File(path);
        infoBuilder.append(getString(R.string.size_s, FileUtils.formatFileSize(file)));
        infoBuilder.append("\n\n");
        infoBuilder.append(getString(R.string.date_s, FileUtils.getDate(file.lastModified())));
        infoBuilder.append("\n");

        return infoBuilder.toString();
    }

    /**
     * Builds an optional title, then size, full path and date, each followed by a blank line
     * except the last.
     */
    private String showFileInfo(MediaData media) {
        String path = media.getMediaPath();
        StringBuilder infoBuilder = new StringBuilder();
        File file = new File(path);
        String title = file.getName();

        // The title line appears only when the title view is hidden, so the name is shown once
        // either way.
        if (!isTextAttached) {
            infoBuilder.append(getString(R.string.title_s, title));
            infoBuilder.append("\n\n");
        }
        infoBuilder.append(getString(R.string.size_s, FileUtils.formatFileSize(file)));
        infoBuilder.append("\n\n");
        infoBuilder.append(getString(R.string.path_s, media.getMediaPath()));
        infoBuilder.append("\n\n");
        // File.lastModified gives 0 for a missing file, so in that case the date shown comes from
        // 0.
        infoBuilder.append(getString(R.string.date_s, FileUtils.getDate(file.lastModified())));
        infoBuilder.append("\n");

        return infoBuilder.toString();
    }
}
