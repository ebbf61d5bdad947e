package com.rennelia.sharefile.imagefinder.gallery;

import com.rennelia.sharefile.imagefinder.DuplicateImageFindTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands one group of images and the position to open at from the duplicate list to GalleryActivity.
 */
public class Gallery {
    private static Gallery gallery;

    public int index;
    private List<DuplicateImageFindTask.ImageHolder> data = new ArrayList<>();

    private Gallery() {
    }

    public static Gallery get() {
        if (gallery == null) {
            gallery = new Gallery();
        }
        return gallery;
    }

    /**
     * Keeps a copy, so a later change to the caller's list does not change an open gallery.
     */
    public void setData(List<DuplicateImageFindTask.ImageHolder> images) {
        data = new ArrayList<>(images);
    }

    public List<DuplicateImageFindTask.ImageHolder> getData() {
        return data;
    }
}
