/*
 * Holds string names for pages, passed as an intent extra under PAGE_TYPE, matching labels for
 * client file categories, and integer codes for media kinds.
 */
package com.rennelia.sharefile.fmanager;

public class MediaConstants {

    //extra
    public static final String PAGE_TYPE = "page_type";
    //pages
    public static final String PAGE_COMPRESSED ="Compressed";
    public static final String PAGE_APPS = "Apps";
    public static final String PAGE_DOCUMENTS = "Documents";
    public static final String PAGE_DOWNLOADS = "Downloads";
    public static final String PAGE_IMAGES = "Images";
    public static final String PAGE_VIDEOS = "Videos";
    public static final String PAGE_MUSIC = "Music";
    /**
     * The only page value with a space in it, and the only page with no FILE_ counterpart.
     */
    public static final String PAGE_WHATSAPP = "WhatsApp Images";
    public static final String PAGE_PDF = "PDF";

    //client files
    public static final String FILE_COMPRESSED = "Compressed";
    /**
     * Each FILE_ value equals its PAGE_ counterpart string, so the two compare equal.
     */
    public static final String FILE_APPS = "Apps";
    public static final String FILE_DOCUMENTS = "Documents";
    public static final String FILE_DOWNLOADS = "Downloads";
    public static final String FILE_IMAGES = "Images";
    public static final String FILE_VIDEOS = "Videos";
    public static final String FILE_MUSIC = "Music";
    public static final String FILE_PDF = "PDF";

    /**
     * Codes run from 1 to 15 with no gaps; 0 is not used, so it matches no media kind.
     */
    public static final int MEDIA_IMAGE =  1;
    public static final int MEDIA_VIDEO = 2;
    public static final int MEDIA_AUDIO = 3;
    public static final int MEDIA_APK = 4;
    public static final int MEDIA_PDF = 5;
    public static final int MEDIA_TXT = 6;
    public static final int MEDIA_CSV = 7;
    public static final int MEDIA_XML = 8;
    public static final int MEDIA_ZIP = 9;
    public static final int MEDIA_RAR = 10;
    public static final int MEDIA_DOC = 11;
    public static final int MEDIA_PPT = 12;
    public static final int MEDIA_XLS = 13;
    public static final int MEDIA_FILE = 14;
    public static final int MEDIA_FOLDER = 15;
}
