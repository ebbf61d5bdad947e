/*
 * Runs a duplicate image scan without any UI. It starts DuplicateImageFindTask on AsyncTask's
 * thread pool over the public DCIM directory path. Only the finish callback is forwarded, passing
 * its count and size to the listener; the progress, start, per-file and per-section callbacks do
 * nothing.
 */
package com.rennelia.sharefile.imagefinder;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

public class DuplicateDataAPI {

    public void startScan(Context context, IDuplicateScanListener duplicateListener) {
        DuplicateImageFindTask duplicateImageFindTask = new DuplicateImageFindTask(new DuplicateImageFindTask.DuplicateFindCallback() {
            @Override
            public void onDuplicateFindProgressUpdate(double progress) {

            }

            @Override
            public void onDuplicateFindStart(String title, int totalFiles) {
            }

            @Override
            public void onDuplicateFindExecute(String title, long size) {

            }

            @Override
            public void onDuplicateFindFinished(int duplicateImageCount, long duplicateImageSize) {
                duplicateListener.onComplete(duplicateImageCount, duplicateImageSize);
            }

            @Override
            public void onDuplicateSectionFind(DuplicateImageFindTask.SectionItem sectionItem) {

            }
        }, context);
        duplicateImageFindTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
    }

    /**
     * Receives the result as the task reports it: the number of duplicate images and their
     * combined size.
     */
    public interface IDuplicateScanListener {
        void onComplete(int duplicateImageCount, long duplicateImageSize);
    }

}
