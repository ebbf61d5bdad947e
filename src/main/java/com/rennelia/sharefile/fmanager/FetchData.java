package com.rennelia.sharefile.fmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.app.share.util.Utils;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.appsbackup.AppsList;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the media lists of the file manager in the background and hands them to the caller on the
 * UI thread. The request code passed to execute picks what is loaded:
 * <ul>
 * <li>1 all images, 15 the images of the bucket named imageBucketName</li>
 * <li>2 all audio</li>
 * <li>3 all videos, 16 the videos of the bucket named videoBucketName</li>
 * <li>4 the .apk files on the storage</li>
 * <li>6 text files, 7 word documents, 8 PDF files, 10 spreadsheets and presentations</li>
 * <li>12 free space of the internal storage as "free#percentUsed"</li>
 * <li>13 the SD card as "path@free#percentUsed", or null when there is none</li>
 * <li>1001 files (and, when asked, installed apps) whose name contains the query, one group per
 * kind</li>
 * <li>1003 the files of the received folder SHAREall/mediaDirectory, one group per day, newest
 * first</li>
 * </ul>
 * MediaStore rows are read by position, in the order of the DataManager projections. The lists
 * given to IProgressUpdate are never null.
 */
public class FetchData extends AsyncTask<Integer, Void, Void> {

    private static final int IMAGES = 1;
    private static final int AUDIO = 2;
    private static final int VIDEOS = 3;
    private static final int APK_FILES = 4;
    private static final int TEXT = 6;
    private static final int WORD = 7;
    private static final int PDF = 8;
    private static final int SHEETS_SLIDES = 10;
    private static final int INTERNAL_STORAGE = 12;
    private static final int SD_CARD = 13;
    private static final int IMAGE_BUCKET = 15;
    private static final int VIDEO_BUCKET = 16;
    private static final int SEARCH = 1001;
    private static final int RECEIVED = 1003;

    /**
     * Bucket display names that the bucket requests (15 and 16) read. ImagesFragment and
     * VideosFragment set them when a folder is tapped.
     */
    public static String imageBucketName;
    public static String videoBucketName;

    public interface IProgressUpdate {
        /**
         * @param items the loaded list, empty when nothing was found
         * @param data  the bucket name for 15/16, the storage text for 12/13, otherwise null
         * @param other not used by any request, always empty
         */
        void onUpdate(int progress, List<MediaData> items, String data, List<MediaData> other);
    }

    /**
     * For the grouped requests 1001 and 1003: headers.get(i) is the title of children.get(i).
     */
    public interface IProgressUpdateSearchNew extends IProgressUpdate {
        void onUpdate(int progress, List<String> headers, List<List<MediaData>> children);
    }

    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    private final Context context;
    private final IProgressUpdate callback;
    private String query;
    private boolean searchApps;
    private String mediaDirectory;

    private int requestCode;
    private List<MediaData> items = new ArrayList<>();
    private String data;
    private List<String> headers = new ArrayList<>();
    private List<List<MediaData>> children = new ArrayList<>();

    public FetchData(Context context, IProgressUpdate callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Search by name (request 1001). With searchApps the installed apps of AppsList whose name
     * contains the query are listed too.
     */
    public FetchData(Context context, IProgressUpdateSearchNew callback, String query, boolean searchApps) {
        this(context, callback);
        this.query = query;
        this.searchApps = searchApps;
    }

    /**
     * Received files (request 1003) of the folder SHAREall/mediaDirectory. The kind of each row is
     * taken from its own file name, so mediaType (the MediaConstants kind of the whole folder) is
     * not needed.
     */
    public FetchData(Context context, IProgressUpdateSearchNew callback, int mediaType, String mediaDirectory) {
        this(context, callback);
        this.mediaDirectory = mediaDirectory;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        requestCode = params[0];
        switch (requestCode) {
            case IMAGES:
                items = fetchImages(null, null);
                break;
            case IMAGE_BUCKET:
                data = imageBucketName;
                if (imageBucketName != null) {
                    items = fetchImages(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{imageBucketName});
                }
                break;
            case AUDIO:
                items = fetchAudio();
                break;
            case VIDEOS:
                items = fetchVideos(null, null);
                break;
            case VIDEO_BUCKET:
                data = videoBucketName;
                if (videoBucketName != null) {
                    items = fetchVideos(MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{videoBucketName});
                }
                break;
            case APK_FILES:
                items = fetchFiles("apk");
                break;
            case TEXT:
                items = fetchFiles("txt");
                break;
            case WORD:
                items = fetchFiles("doc", "docx");
                break;
            case PDF:
                items = fetchFiles("pdf");
                break;
            case SHEETS_SLIDES:
                items = fetchFiles("xls", "xlsx", "ppt", "pptx");
                break;
            case INTERNAL_STORAGE:
                data = storageInfo(Environment.getExternalStorageDirectory());
                break;
            case SD_CARD:
                data = sdCardInfo();
                break;
            case SEARCH:
                search();
                break;
            case RECEIVED:
                fetchReceived();
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (callback == null) {
            return;
        }
        if ((requestCode == SEARCH || requestCode == RECEIVED) && callback instanceof IProgressUpdateSearchNew) {
            ((IProgressUpdateSearchNew) callback).onUpdate(100, headers, children);
        } else {
            callback.onUpdate(100, items, data, new ArrayList<MediaData>());
        }
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    /**
     * projectionImage: 0 _id, 1 display name, 2 path, 3 size, 4 date taken, 5 MIME type,
     * 6 bucket id, 7 date added (s), 8 date modified, 9 bucket name. Newest first.
     */
    private List<MediaData> fetchImages(String selection, String[] selectionArgs) {
        List<MediaData> list = new ArrayList<>();
        Cursor cursor = resolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, DataManager.projectionImage,
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                MediaData media = new MediaData();
                media.setMediaType(MediaConstants.MEDIA_IMAGE);
                media.setMediaPath(cursor.getString(2));
                media.setMediaTitle(titleOf(cursor.getString(1), cursor.getString(2)));
                media.setMediaSize(cursor.getLong(3));
                media.setMediaMimeType(cursor.getString(5));
                media.setDateAdded(cursor.getLong(7) * 1000);
                list.add(media);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * projectionVideo: 0 _id, 1 path, 2 display name, 3 size, 4 duration (ms), 5 date taken,
     * 6 date added (s), 7 date modified, 8 path, 9 MIME type, 10 bucket id, 11 bucket name.
     * Newest first.
     */
    private List<MediaData> fetchVideos(String selection, String[] selectionArgs) {
        List<MediaData> list = new ArrayList<>();
        Cursor cursor = resolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataManager.projectionVideo,
                selection, selectionArgs, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                MediaData media = new MediaData();
                media.setMediaType(MediaConstants.MEDIA_VIDEO);
                media.setMediaPath(cursor.getString(1));
                media.setMediaTitle(titleOf(cursor.getString(2), cursor.getString(1)));
                media.setMediaSize(cursor.getLong(3));
                media.setDuration(cursor.getLong(4));
                media.setDateAdded(cursor.getLong(6) * 1000);
                media.setMediaMimeType(cursor.getString(9));
                list.add(media);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * projectionAudio: 0 _id, 1 title, 2 path, 3 size, 4 date added (s), 5 date modified,
     * 6 artist, 7 display name, 8 duration (ms), 9 MIME type, 10 album id. Sorted by title; the
     * cover is the album art of the album id.
     */
    private List<MediaData> fetchAudio() {
        List<MediaData> list = new ArrayList<>();
        Cursor cursor = resolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DataManager.projectionAudio,
                null, null, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor == null) {
            return list;
        }
        Map<Long, String> albumArts = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                MediaData media = new MediaData();
                media.setMediaType(MediaConstants.MEDIA_AUDIO);
                media.setMediaPath(cursor.getString(2));
                media.setMediaTitle(titleOf(cursor.getString(1), cursor.getString(2)));
                media.setMediaSize(cursor.getLong(3));
                media.setDateAdded(cursor.getLong(4) * 1000);
                media.setDuration(cursor.getLong(8));
                media.setMediaMimeType(cursor.getString(9));
                long albumId = cursor.getLong(10);
                if (!albumArts.containsKey(albumId)) {
                    albumArts.put(albumId, albumArt(albumId));
                }
                media.setMediaCoverPath(albumArts.get(albumId));
                list.add(media);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Path of the album art of an album, or null when there is none or the albums table cannot be
     * read (the placeholder is shown then).
     */
    private String albumArt(long albumId) {
        Cursor cursor = null;
        try {
            cursor = resolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                    MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Files of the MediaStore files table whose path ends with one of the extensions, newest
     * first. projectionFiles: 0 title, 1 path, 2 MIME type, 3 date added (s), 4 date modified,
     * 5 size.
     */
    private List<MediaData> fetchFiles(String... extensions) {
        StringBuilder selection = new StringBuilder();
        String[] args = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            if (i > 0) {
                selection.append(" OR ");
            }
            selection.append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            args[i] = "%." + extensions[i];
        }
        return queryFiles(selection.toString(), args);
    }

    private List<MediaData> queryFiles(String selection, String[] selectionArgs) {
        List<MediaData> list = new ArrayList<>();
        Cursor cursor = resolver().query(FILES_URI, DataManager.projectionFiles, selection, selectionArgs,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || new File(path).isDirectory()) {
                    continue;
                }
                File file = new File(path);
                MediaData media = new MediaData();
                media.setMediaType(FileUtils.getMediaType(file));
                media.setMediaPath(path);
                media.setMediaTitle(titleOf(cursor.getString(0), path));
                media.setMediaMimeType(cursor.getString(2));
                media.setDateAdded(cursor.getLong(3) * 1000);
                media.setMediaSize(cursor.getLong(5));
                if (media.getMediaType() == MediaConstants.MEDIA_APK) {
                    media.setAppPackage(archivePackage(path));
                }
                list.add(media);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Package name inside an .apk file, or null when it cannot be parsed.
     */
    private String archivePackage(String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null ? info.packageName : null;
    }

    /**
     * The title when there is one, else the file name of the path.
     */
    private static String titleOf(String title, String path) {
        if (title != null && title.length() > 0) {
            return title;
        }
        return path != null ? new File(path).getName() : "";
    }

    /**
     * "free#percentUsed" of the storage holding dir, e.g. "12.3 GB#67".
     */
    private static String storageInfo(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        long total = stat.getTotalBytes();
        long free = stat.getAvailableBytes();
        int percentUsed = total > 0 ? (int) ((total - free) * 100 / total) : 0;
        return FileUtils.formatFileSize(free) + "#" + percentUsed;
    }

    /**
     * "path@free#percentUsed" of the first mounted secondary storage (SD card), or null.
     * getExternalFilesDirs lists the primary storage first; the others end in
     * /Android/data/package/files, which is cut off to get the card's root.
     */
    private String sdCardInfo() {
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int end = path.indexOf("/Android/data");
            File root = end > 0 ? new File(path.substring(0, end)) : dir;
            return root.getAbsolutePath() + "@" + storageInfo(root);
        }
        return null;
    }

    /**
     * Files whose title contains the query, grouped as apps, images, videos, music, documents and
     * others; empty groups are left out. Headers read like "Images  (3)".
     */
    private void search() {
        if (query == null || query.trim().length() == 0) {
            return;
        }
        List<MediaData> apps = new ArrayList<>();
        List<MediaData> images = new ArrayList<>();
        List<MediaData> videos = new ArrayList<>();
        List<MediaData> music = new ArrayList<>();
        List<MediaData> docs = new ArrayList<>();
        List<MediaData> others = new ArrayList<>();

        String lowerQuery = query.toLowerCase(Locale.getDefault());
        if (searchApps) {
            for (MediaData app : new ArrayList<>(AppsList.getInstance().getInstalledApps())) {
                if (app.getMediaTitle() != null && app.getMediaTitle().toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                    apps.add(app);
                }
            }
        }

        List<MediaData> found = queryFiles(MediaStore.Files.FileColumns.TITLE + " LIKE ?", new String[]{"%" + query + "%"});
        for (MediaData media : found) {
            switch (media.getMediaType()) {
                case MediaConstants.MEDIA_APK:
                    apps.add(media);
                    break;
                case MediaConstants.MEDIA_IMAGE:
                    images.add(media);
                    break;
                case MediaConstants.MEDIA_VIDEO:
                    videos.add(media);
                    break;
                case MediaConstants.MEDIA_AUDIO:
                    music.add(media);
                    break;
                case MediaConstants.MEDIA_PDF:
                case MediaConstants.MEDIA_TXT:
                case MediaConstants.MEDIA_CSV:
                case MediaConstants.MEDIA_XML:
                case MediaConstants.MEDIA_DOC:
                case MediaConstants.MEDIA_PPT:
                case MediaConstants.MEDIA_XLS:
                    docs.add(media);
                    break;
                default:
                    others.add(media);
                    break;
            }
        }
        addGroup(context.getString(R.string.frag_apps), apps);
        addGroup(context.getString(R.string.frag_images), images);
        addGroup(context.getString(R.string.frag_video), videos);
        addGroup(context.getString(R.string.frag_music), music);
        addGroup(context.getString(R.string.frag_docs), docs);
        addGroup(context.getString(R.string.search_others), others);
    }

    private void addGroup(String title, List<MediaData> group) {
        if (group.size() > 0) {
            headers.add(title + "  (" + group.size() + ")");
            children.add(group);
        }
    }

    /**
     * The files directly inside SHAREall/mediaDirectory, newest first, one group per day of last
     * change. The header format "EEEE  MMM dd, yyyy  (N)" is the one
     * ReceivedFilesActivityNew rewrites after deleting.
     */
    private void fetchReceived() {
        if (mediaDirectory == null) {
            return;
        }
        File[] list = Utils.getDirectory(mediaDirectory).listFiles();
        if (list == null) {
            return;
        }
        List<File> files = new ArrayList<>();
        for (File file : list) {
            if (file.isFile()) {
                files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });

        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE  MMM dd, yyyy");
        String currentDay = null;
        List<MediaData> group = null;
        List<String> days = new ArrayList<>();
        for (File file : files) {
            String day = dayFormat.format(new Date(file.lastModified()));
            if (!day.equals(currentDay)) {
                currentDay = day;
                group = new ArrayList<>();
                days.add(day);
                children.add(group);
            }
            MediaData media = new MediaData();
            media.setMediaType(FileUtils.getMediaType(file));
            media.setMediaPath(file.getAbsolutePath());
            media.setMediaTitle(file.getName());
            media.setMediaSize(file.length());
            media.setDateAdded(file.lastModified());
            media.setMediaMimeType(mimeTypeOf(file));
            if (media.getMediaType() == MediaConstants.MEDIA_APK) {
                media.setAppPackage(archivePackage(file.getAbsolutePath()));
            }
            group.add(media);
        }
        for (int i = 0; i < days.size(); i++) {
            headers.add(days.get(i) + "  (" + children.get(i).size() + ")");
        }
    }

    /**
     * MIME type from the file extension, or null when unknown (FileUtils.openFile then guesses).
     */
    private static String mimeTypeOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
    }
}
