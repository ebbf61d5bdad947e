package com.rennelia.sharefile.fmanager.media;

import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.rennelia.sharefile.R;

/**
 * Shows a video thumbnail through the shared GalleryCache. A cached thumbnail is set at once;
 * otherwise the cache shows the video placeholder and, for the hosts it knows, loads the thumbnail
 * and refreshes the item at position.
 */
public class VideoLoadAsync extends MediaAsync<String, String, String> {

    /**
     * One cache for all screens, holding up to an eighth of the heap. Its thumbnail width is the
     * width asked for by the first loader.
     */
    private static GalleryCache galleryCache;

    private Fragment fragment;
    private AppCompatActivity activity;
    private ImageView imageView;
    private boolean smallPreview;
    private int position;

    public VideoLoadAsync(Fragment fragment, ImageView imageView, boolean smallPreview, int width, int position) {
        this.fragment = fragment;
        init(imageView, smallPreview, width, position);
    }

    /**
     * DetailsActivity must pass position -1.
     */
    public VideoLoadAsync(AppCompatActivity activity, ImageView imageView, boolean smallPreview, int width, int position) {
        this.activity = activity;
        init(imageView, smallPreview, width, position);
    }

    private void init(ImageView imageView, boolean smallPreview, int width, int position) {
        this.imageView = imageView;
        this.smallPreview = smallPreview;
        this.position = position;
        if (galleryCache == null) {
            galleryCache = new GalleryCache((int) (Runtime.getRuntime().maxMemory() / 8), width, 0);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Passes the first path through unchanged.
        return params[0];
    }

    @Override
    protected void onPostExecute(String path) {
        if (path == null) {
            imageView.setImageResource(R.drawable.fmanager_ic_cat_video);
        } else if (activity != null) {
            galleryCache.loadBitmap(activity, path, imageView, smallPreview, position);
        } else {
            galleryCache.loadBitmap(fragment, path, imageView, smallPreview, position);
        }
    }
}
