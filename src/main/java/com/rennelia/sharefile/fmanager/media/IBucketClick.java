/*
 * Callback for a tapped media bucket, giving its type (IMAGE_BUCKET 1 or VIDEO_BUCKET 2) and its
 * path.
 */
package com.rennelia.sharefile.fmanager.media;

public interface IBucketClick {
    int IMAGE_BUCKET = 1;
    int VIDEO_BUCKET = 2;

    void onBucketClick(int bucketType, String path);
}
