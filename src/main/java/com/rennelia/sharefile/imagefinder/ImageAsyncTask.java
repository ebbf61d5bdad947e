/*
 * Decodes the file on a background thread and hands the bitmap to the view on the main thread when
 * it is done. Only the first path given is read.
 */
package com.rennelia.sharefile.imagefinder;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.app.share.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Decodes one image, scaled down to about size pixels, off the main thread and shows it.
 */
public class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Held weakly so that a view dropped before the decode ends, such as a destroyed pager page,
     * is not kept alive; the result is then discarded.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final int size;

    public ImageAsyncTask(ImageView imageView, int size) {
        this.imageViewReference = new WeakReference<>(imageView);
        this.size = size;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        return Utils.decodeFile(new File(paths[0]), size);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
