package com.rennelia.sharefile.cleanexpert.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Finds junk on storage and measures this app's caches.
 * <p>
 * Junk is, on external storage: temporary files (.tmp, .temp), log files (.log), everything inside
 * a .thumbnails folder (thumbnail caches the gallery rebuilds), and leftover installers (.apk).
 * This app's own folder (SHAREall, which holds app backups and received files) is left out.
 * <p>
 * The cache is the content of this app's cache folders, internal and external.
 * <p>
 * The two size scans run off the main thread and report on it. sizeStr is the formatted size, or
 * null when nothing was found.
 */
public class JunkDataAPI {
    private final Context context;

    public JunkDataAPI(Context context) {
        this.context = context;
    }

    public void getJunkSize(IJunkSizeListener listener) {
        new SizeTask(true, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void getCacheSize(ICacheSizeListener listener) {
        new SizeTask(false, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Every junk file on external storage, in path order. Slow: call it off the main thread.
     */
    public List<File> findJunkFiles() {
        File root = Environment.getExternalStorageDirectory();
        List<File> junk = new ArrayList<>();
        collectJunk(root, new File(root, FileUtils.folders), false, junk);
        return junk;
    }

    /**
     * This app's cache folders that exist.
     */
    public List<File> getCacheDirs() {
        List<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        for (File dir : context.getExternalCacheDirs()) {
            if (dir != null) {
                dirs.add(dir);
            }
        }
        return dirs;
    }

    /**
     * Deletes everything inside each cache folder, keeping the folders themselves.
     */
    public void clearCache() {
        for (File dir : getCacheDirs()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    private static void collectJunk(File dir, File appFolder, boolean inThumbnails, List<File> junk) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                if (!file.equals(appFolder)) {
                    collectJunk(file, appFolder,
                            inThumbnails || file.getName().equalsIgnoreCase(".thumbnails"), junk);
                }
            } else if (inThumbnails || isJunkFile(file)) {
                junk.add(file);
            }
        }
    }

    private static boolean isJunkFile(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return name.endsWith(".tmp")
                || name.endsWith(".temp")
                || name.endsWith(".log")
                || FileUtils.getMediaType(file) == MediaConstants.MEDIA_APK;
    }

    /**
     * Bytes of a file, or of everything inside a folder.
     */
    public static long getSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    size += getSize(child);
                }
            }
            return size;
        }
        return file.length();
    }

    public static long getSize(List<File> files) {
        long size = 0;
        for (File file : files) {
            size += getSize(file);
        }
        return size;
    }

    /**
     * Deletes a file, or a folder with everything inside it.
     */
    public static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    private static String sizeText(long size) {
        return size > 0 ? FileUtils.formatFileSize(size) : null;
    }

    /**
     * Measures the junk files, or this app's cache folders.
     */
    private class SizeTask extends AsyncTask<Void, Void, Long> {
        private final boolean junk;
        private final ISizeListener listener;

        SizeTask(boolean junk, ISizeListener listener) {
            this.junk = junk;
            this.listener = listener;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return getSize(junk ? findJunkFiles() : getCacheDirs());
        }

        @Override
        protected void onPostExecute(Long size) {
            listener.onDone(size, sizeText(size));
        }
    }

    public interface ISizeListener {
        void onDone(long size, String sizeStr);
    }

    public interface IJunkSizeListener extends ISizeListener {
    }

    public interface ICacheSizeListener extends ISizeListener {
    }
}
