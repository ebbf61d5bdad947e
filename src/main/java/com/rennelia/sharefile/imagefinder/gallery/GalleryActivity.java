/*
 * Reads the image list and the start position from the Gallery singleton, so both must be set
 * before this activity starts. The ViewPager builds one ImageView per page and decodes its file at
 * screen width in the background. Each page selection updates the title and the path-and-size line
 * through showInfo.
 */
package com.rennelia.sharefile.imagefinder.gallery;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.imagefinder.DuplicateImageFindTask;
import com.rennelia.sharefile.imagefinder.ImageAsyncTask;
import com.rennelia.sharefile.imagefinder.PlatformUtils;
import com.rennelia.sharefile.imagefinder.StringUtils;

import java.util.List;

/**
 * Swipe viewer of the group held by Gallery, opened at Gallery's index. The title shows the
 * position, and the line below the picture its path and size.
 */
public class GalleryActivity extends AppCompatActivity {
    /**
     * The list object Gallery holds; the adapter and showInfo both index into it.
     */
    private List<DuplicateImageFindTask.ImageHolder> images;
    private TextView txt_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        images = Gallery.get().getData();
        txt_info = findViewById(R.id.txt_gallery_info);
        ViewPager pager = findViewById(R.id.gallery_pager);
        pager.setAdapter(new GalleryAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showInfo(position);
            }
        });
        int index = Gallery.get().index;
        // An index left from another group falls back to the first image. With an empty list the
        // index is 0, and showInfo returns early.
        if (index < 0 || index >= images.size()) {
            index = 0;
        }
        pager.setCurrentItem(index);
        // The page listener fires only when the page changes, so opening at page 0 would otherwise
        // leave the title and info unset.
        showInfo(index);
    }

    private void showInfo(int position) {
        if (images.isEmpty()) {
            return;
        }
        DuplicateImageFindTask.ImageHolder image = images.get(position);
        // Example: position 1 of 5 images gives the title 2 / 5.
        setTitle((position + 1) + " / " + images.size());
        txt_info.setText(image.getImagePath() + "\n" + StringUtils.convertFileSize(image.getImageSize()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a plain identity
            // check matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The pool executor lets neighbouring pages decode in parallel rather than one after
            // another on AsyncTask's default serial executor.
            new ImageAsyncTask(imageView, PlatformUtils.getScreenWidth(GalleryActivity.this))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, images.get(position).getImagePath());
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with the addView in instantiateItem, so pages the pager drops do not pile up
            // in the container.
            container.removeView((View) object);
        }
    }
}
