package com.rennelia.sharefile.fmanager.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.MediaConstants;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers of the file manager: sizes, dates, media kinds (MediaConstants.MEDIA_*) and their
 * icons, and opening files and apps.
 */
public class FileUtils {

    /**
     * App folder under external storage, e.g. /sdcard/SHAREall.
     */
    public static String folders = "SHAREall";

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Size with one decimal in 1024 steps, e.g. 1536 gives "1.5 KB" and 0 gives "0 B".
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        int unit = (int) (Math.log10(size) / Math.log10(1024));
        if (unit >= SIZE_UNITS.length) {
            unit = SIZE_UNITS.length - 1;
        }
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + SIZE_UNITS[unit];
    }

    public static String formatFileSize(File file) {
        return formatFileSize(file.length());
    }

    /**
     * Date of a time in milliseconds, e.g. "05 Mar 2020", in the default locale.
     */
    public static String getDate(long time) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Default icon of a media kind, used alone or as the placeholder while a thumbnail loads.
     */
    public static int getFileImage(int mediaType) {
        switch (mediaType) {
            case MediaConstants.MEDIA_IMAGE:
                return R.drawable.fmanager_ic_cat_image;
            case MediaConstants.MEDIA_VIDEO:
                return R.drawable.fmanager_ic_cat_video;
            case MediaConstants.MEDIA_AUDIO:
                return R.drawable.fmanager_ic_cat_music;
            case MediaConstants.MEDIA_APK:
                return R.drawable.fmanager_ic_cat_app;
            case MediaConstants.MEDIA_PDF:
                return R.drawable.fmanager_ic_cat_pdf;
            case MediaConstants.MEDIA_TXT:
            case MediaConstants.MEDIA_CSV:
            case MediaConstants.MEDIA_XML:
                return R.drawable.fmanager_ic_cat_text;
            case MediaConstants.MEDIA_ZIP:
            case MediaConstants.MEDIA_RAR:
                return R.drawable.fmanager_ic_cat_zip;
            case MediaConstants.MEDIA_DOC:
            case MediaConstants.MEDIA_PPT:
            case MediaConstants.MEDIA_XLS:
                return R.drawable.fmanager_ic_cat_doc;
            case MediaConstants.MEDIA_FOLDER:
                return R.drawable.fmanager_ic_cat_folder;
            default:
                return R.drawable.fmanager_ic_cat_file;
        }
    }

    /**
     * Media kind of a file, from its extension; a directory is MEDIA_FOLDER and an unknown
     * extension MEDIA_FILE.
     */
    public static int getMediaType(File file) {
        if (file.isDirectory()) {
            return MediaConstants.MEDIA_FOLDER;
        }
        switch (getExtension(file.getName())) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
            case "heic":
            case "heif":
                return MediaConstants.MEDIA_IMAGE;
            case "mp4":
            case "3gp":
            case "mkv":
            case "avi":
            case "mov":
            case "webm":
            case "flv":
            case "wmv":
            case "m4v":
            case "ts":
                return MediaConstants.MEDIA_VIDEO;
            case "mp3":
            case "wav":
            case "ogg":
            case "m4a":
            case "aac":
            case "flac":
            case "amr":
            case "wma":
            case "mid":
            case "midi":
            case "opus":
                return MediaConstants.MEDIA_AUDIO;
            case "apk":
                return MediaConstants.MEDIA_APK;
            case "pdf":
                return MediaConstants.MEDIA_PDF;
            case "txt":
                return MediaConstants.MEDIA_TXT;
            case "csv":
                return MediaConstants.MEDIA_CSV;
            case "xml":
                return MediaConstants.MEDIA_XML;
            case "zip":
                return MediaConstants.MEDIA_ZIP;
            case "rar":
                return MediaConstants.MEDIA_RAR;
            case "doc":
            case "docx":
                return MediaConstants.MEDIA_DOC;
            case "ppt":
            case "pptx":
                return MediaConstants.MEDIA_PPT;
            case "xls":
            case "xlsx":
                return MediaConstants.MEDIA_XLS;
            default:
                return MediaConstants.MEDIA_FILE;
        }
    }

    /**
     * Lower-case text after the last dot of the name, or "" when there is none.
     */
    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * True when any network (Wi-Fi, mobile, ...) is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the file with a viewer app through a file:// Uri. A null or wildcard type is derived
     * from the extension, and stays the wildcard when the extension is unknown. Without a viewer
     * app a toast is shown.
     */
    public static void openFile(Context context, String path, String mimeType) {
        File file = new File(path);
        if (mimeType == null || mimeType.equals("*/*")) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
            if (mimeType == null) {
                mimeType = "*/*";
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the launcher activity of the package. Nothing happens when it has none.
     */
    public static void openApplication(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
