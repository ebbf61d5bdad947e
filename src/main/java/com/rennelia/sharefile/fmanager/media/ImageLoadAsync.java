/*
 * Loads an image file into an ImageView with Picasso, resized and center-cropped to the given
 * width and an optional height. doInBackground just returns the first argument; onPostExecute then
 * starts the Picasso request on the main thread, or loads the loading drawable when the path is
 * null. loadAppIcon is a separate static helper that gets an app's icon from a path that contains
 * its package folder.
 */
package com.rennelia.sharefile.fmanager.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageLoadAsync extends MediaAsync<String, String, String> {

    private ImageView mImageView;
    private Context mContext;
    private int loadingdrawable;
    private int mHeight;
    private int mWidth;
    private final static int MAX_WIDTH = 1024;
    private final static int MAX_HEIGHT = 768;


    public ImageLoadAsync(Context context, ImageView imageView, int width, int drawableres) {
        this.mImageView = imageView;
        this.mContext = context;
        this.loadingdrawable = drawableres;
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    @Override
    protected String doInBackground(String... params) {

        // Needs at least one argument; empty varargs throw here.
        if (params[0] != null) {
            return params[0];
        }
        return null;
    }

    @Override
    protected void onPostExecute(String path) {
        // A height of 0 means none was set, so the image is square: width 120 gives 120x120.
        if (mHeight == 0) {
            mHeight = mWidth;
        }
        if (path != null) {
            Picasso.get().cancelRequest(mImageView); // It will cancel loading if called again
            Picasso.get().load(new File(path))
                    .resize(mWidth, mHeight)
                    .centerCrop()
                    .placeholder(loadingdrawable)
                    .into(mImageView);
        } else {
            // With no path the loading drawable itself is shown, at the same size and crop.
            Picasso.get().load(loadingdrawable)
                    .resize(mWidth, mHeight)
                    .centerCrop()
                    .placeholder(loadingdrawable)
                    .into(mImageView);
        }

    }

    public static Drawable loadAppIcon(Context context, String path) {
        try {
            // For "/data/app/com.example.app-1/base.apk" the split gives "", "data", "app",
            // "com.example.app-1", "base.apk". Index 3 cut at the last "-" gives
            // "com.example.app".
            final String[] split = path.split("/");
            String packageData = split[3];
            packageData = packageData.substring(0, packageData.lastIndexOf("-"));

            return context.getPackageManager().getApplicationIcon(packageData);
        } catch (final Exception e) {
            // Failed to load the drawable.
            e.printStackTrace();
        }
        // Returns null when the path has fewer than four segments, the segment has no "-", or no
        // installed package matches.
        return null;
    }
}
