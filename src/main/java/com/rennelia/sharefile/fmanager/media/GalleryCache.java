/*
 * Caches video thumbnails in memory, keyed by file path. loadBitmap shows a cached bitmap at once;
 * otherwise it shows a placeholder and starts a BitmapLoaderTask for the owning screen. The task
 * grabs a frame, scales it, stores it in the shared cache, then tells that screen's adapter to
 * refresh the row. mCurrentTasks is shared by all tasks and stops a second task starting for a
 * path that is already loading.
 */
package com.rennelia.sharefile.fmanager.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.DetailsActivity;
import com.rennelia.sharefile.activity.ReceivedFilesActivityNew;
import com.rennelia.sharefile.activity.SearchActivityNew;
import com.rennelia.sharefile.fmanager.adapters.BucketGridAdapter;
import com.rennelia.sharefile.fmanager.adapters.ListRecyclerAdapter;
import com.rennelia.sharefile.fmanager.adapters.ReceivedRecyclerAdapter;
import com.rennelia.sharefile.fmanager.adapters.SearchRecyclerAdapter;
import com.rennelia.sharefile.fragments.VideosBucketFragment;
import com.rennelia.sharefile.fragments.VideosFileFragment;

import java.util.ArrayList;

public class GalleryCache {

    /**
     * Limited by the total sizeOf units, so cacheSize is read as a byte budget.
     */
    private LruCache<String, Bitmap> mBitmapCache;
    private ArrayList<String> mCurrentTasks;
    private int mMaxWidth = 0;

    public GalleryCache(int cacheSize, int columnWidth, int reservedWidth) {
        this.mMaxWidth = columnWidth;
        mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts four bytes per pixel, so a 200x200 thumbnail uses 160000 units of the
                // budget.
                return (bitmap.getHeight() * bitmap.getWidth()) * 4;
            }
        };
        // Paths that have a task between onPreExecute and onPostExecute.
        mCurrentTasks = new ArrayList<>();
    }

    private void addBitmapToCache(String path, Bitmap bitmap) {
        // If another task already cached this path, the first bitmap is kept.
        if (getBitmapFromCache(path) == null) {
            mBitmapCache.put(path, bitmap);
        }
    }

    private Bitmap getBitmapFromCache(String path) {
        return mBitmapCache.get(path);
    }

    public int dpToPx(int dp, final Context context) {
        // The scale is the display's logical density. At density 2, 48 dp becomes 96 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * scale);
    }

    /**
     * Only VideosFileFragment and VideosBucketFragment start a task here; any other fragment just
     * gets the placeholder.
     */
    public void loadBitmap(Fragment fragment, String path, ImageView imageView, boolean smallPreview, int position) {
        final Bitmap bitmap = getBitmapFromCache(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The placeholder goes in before any loading, so a reused view never keeps the
            // previous row's image while this one loads.
            imageView.setImageResource(R.drawable.fmanager_ic_cat_video);
            // A small preview never extracts a frame, and a path already loading is not queued
            // twice.
            if (!smallPreview && !mCurrentTasks.contains(path)) {
                BitmapLoaderTask taskBitmap;
                if (fragment instanceof VideosFileFragment) {
                    taskBitmap = new BitmapLoaderTask(path, ((VideosFileFragment) fragment).getAdapter());
                    taskBitmap.setPosition(position);
                    taskBitmap.execute();
                } else if (fragment instanceof VideosBucketFragment) {
                    taskBitmap = new BitmapLoaderTask(path, ((VideosBucketFragment) fragment).getAdapter());
                    taskBitmap.setPosition(position);
                    taskBitmap.execute();
                }
            }
        }
    }

    /**
     * Matches the fragment overload for activities; DetailsActivity hands over its image view
     * instead of an adapter.
     */
    public void loadBitmap(AppCompatActivity activityCompat, String path, ImageView imageView, boolean smallPreview, int position) {
        final Bitmap bitmap = getBitmapFromCache(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.fmanager_ic_cat_video);
            if (!smallPreview && !mCurrentTasks.contains(path)) {
                BitmapLoaderTask taskBitmap;
                if (activityCompat instanceof SearchActivityNew) {
                    taskBitmap = new BitmapLoaderTask(path, ((SearchActivityNew) activityCompat).getAdapter());
                    taskBitmap.setPosition(position);
                    taskBitmap.execute();
                } else if (activityCompat instanceof ReceivedFilesActivityNew) {
                    taskBitmap = new BitmapLoaderTask(path, ((ReceivedFilesActivityNew) activityCompat).getAdapter());
                    taskBitmap.setPosition(position);
                    taskBitmap.execute();
                } else if (activityCompat instanceof DetailsActivity) {
                    // onPostExecute draws into this view only when position is -1.
                    taskBitmap = new BitmapLoaderTask(path, ((DetailsActivity) activityCompat).image);
                    taskBitmap.setPosition(position);
                    taskBitmap.execute();
                }
            }
        }
    }

    public void clear() {
        mBitmapCache.evictAll();
    }

    /**
     * Each task fills exactly one owner field, set by the constructor used, and onPostExecute
     * picks the owner by testing those fields in order.
     */
    private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {

        private String mImageKey;
        private ListRecyclerAdapter mListAdapter;
        private BucketGridAdapter mBucketAdapter;
        private SearchRecyclerAdapter searchRecyclerAdapter;
        private ReceivedRecyclerAdapter receivedRecyclerAdapter;
        private int mPosition;
        private ImageView detailsImage;

        public BitmapLoaderTask(String path, ListRecyclerAdapter listAdapter) {
            this.mListAdapter = listAdapter;
            this.mImageKey = path;
        }

        public BitmapLoaderTask(String path, BucketGridAdapter bucketGridAdapter) {
            this.mBucketAdapter = bucketGridAdapter;
            this.mImageKey = path;
        }

        public BitmapLoaderTask(String path, SearchRecyclerAdapter searchRecyclerAdapter) {
            this.searchRecyclerAdapter = searchRecyclerAdapter;
            this.mImageKey = path;
        }

        public BitmapLoaderTask(String path, ReceivedRecyclerAdapter receivedRecyclerAdapter) {
            this.receivedRecyclerAdapter = receivedRecyclerAdapter;
            this.mImageKey = path;
        }

        public BitmapLoaderTask(String path, ImageView image) {
            this.detailsImage = image;
            this.mImageKey = path;
        }

        public void setPosition(int position) {
            this.mPosition = position;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the path is marked before a
            // later loadBitmap call can check it.
            mCurrentTasks.add(mImageKey);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // kind 2: full screen thumbnail
                final Bitmap frame = ThumbnailUtils.createVideoThumbnail(mImageKey, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                // A null frame means no frame could be taken, and the task then returns null.
                if (frame != null) {
                    // Scales to a square of mMaxWidth on both sides, ignoring aspect ratio. With
                    // width 300, a 1920x1080 frame becomes 300x300.
                    Bitmap thumb = Bitmap.createScaledBitmap(frame, mMaxWidth, mMaxWidth, false);
                    // Written from the background thread; android.util.LruCache synchronizes its
                    // own methods.
                    addBitmapToCache(mImageKey, thumb);
                    return thumb;
                }
            } catch (Exception ex) {
                // Any failure becomes a null result, so the placeholder stays.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Removed whether or not loading worked, so a later loadBitmap call can try the same
            // path again.
            mCurrentTasks.remove(mImageKey);
            if (bitmap != null) {
                // notifyItemChanged lets the row show the newly cached bitmap.
                if (mListAdapter != null) {
                    mListAdapter.notifyItemChanged(mPosition);
                } else if (mBucketAdapter != null) {
                    mBucketAdapter.notifyItemChanged(mPosition);
                } else if (searchRecyclerAdapter != null) {
                    // The position passed in is absolute; the row also counts the header rows.
                    searchRecyclerAdapter.notifyItemChanged(searchRecyclerAdapter.getAdapterPosition(mPosition));
                } else if (receivedRecyclerAdapter != null) {
                    System.out.println("BitmapLoaderTask.onPostExecute " + mPosition);
                    // Like the search adapter, the absolute position is turned into an adapter row
                    // first.
                    receivedRecyclerAdapter.notifyItemChanged(receivedRecyclerAdapter.getAdapterPosition(mPosition));
                } else if (mPosition == -1) {
                    detailsImage.setImageBitmap(bitmap);
                }
            }
        }
    }
}
