/*
 * Stand-in for the phone's media store (the system provider of authority "media", which
 * Robolectric only fakes with an empty table): it indexes the files under external storage into
 * SQLite, the way the phone's media scanner does, and answers the app's queries on the images,
 * video, audio, albums and files tables with their projections, selections and sort orders.
 * The index is brought up to date before every query; scan() does the same and notifies the
 * observers of each table that changed. Tests and the start register it for "media".
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {
    private static final int IMAGES = 1, VIDEO = 2, AUDIO = 3, ALBUMS = 4, FILES = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[][] paths = {{"images/media", "1"}, {"video/media", "2"}, {"audio/media", "3"},
                {"audio/albums", "4"}, {"file", "5"}};
        for (String[] path : paths) {
            MATCHER.addURI("media", "*/" + path[0], Integer.parseInt(path[1]));
            MATCHER.addURI("media", "*/" + path[0] + "/#", Integer.parseInt(path[1]) + 10);
        }
        String[] types = {"jpg image/jpeg", "jpeg image/jpeg", "png image/png", "gif image/gif", "bmp image/bmp",
                "webp image/webp", "mp4 video/mp4", "3gp video/3gpp", "mkv video/x-matroska", "webm video/webm",
                "avi video/avi", "mp3 audio/mpeg", "m4a audio/mp4", "wav audio/x-wav", "ogg audio/ogg",
                "aac audio/aac", "flac audio/flac", "amr audio/amr", "pdf application/pdf", "txt text/plain",
                "csv text/csv", "xml text/xml", "doc application/msword",
                "docx application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "xls application/vnd.ms-excel",
                "xlsx application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "ppt application/vnd.ms-powerpoint",
                "pptx application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "zip application/zip", "rar application/x-rar-compressed",
                "apk application/vnd.android.package-archive"};
        for (String type : types) {
            MIME_TYPES.put(type.split(" ")[0], type.split(" ")[1]);
        }
    }

    private SQLiteDatabase db;

    /** Brings the index up to date now and tells the observers of every table that changed. */
    public static void scan(Context context) {
        context.getContentResolver().call(Uri.parse("content://media"), "scan", null, null);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                + " duration INTEGER, artist TEXT, album TEXT, album_id INTEGER, is_music INTEGER)");
        return true;
    }

    @Override
    public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
        notifyChanged(sync());
        return null;
    }

    /** Adds the files that appeared, drops those that went; returns the media types that changed. */
    private synchronized Set<Integer> sync() {
        Set<Integer> changed = new HashSet<>();
        Map<String, Integer> indexed = new HashMap<>();
        try (Cursor c = db.rawQuery("SELECT _data, media_type FROM files", null)) {
            while (c.moveToNext()) {
                indexed.put(c.getString(0), c.getInt(1));
            }
        }
        walk(Environment.getExternalStorageDirectory(), indexed, changed);
        for (Map.Entry<String, Integer> gone : indexed.entrySet()) {
            db.delete("files", "_data=?", new String[]{gone.getKey()});
            changed.add(gone.getValue());
        }
        return changed;
    }

    private void walk(File dir, Map<String, Integer> indexed, Set<Integer> changed) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                walk(file, indexed, changed);
            } else if (indexed.remove(file.getAbsolutePath()) == null) {
                changed.add(index(file));
            }
        }
    }

    private int index(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = MIME_TYPES.get(dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US));
        int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mime != null && mime.startsWith("image/")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mime != null && mime.startsWith("video/")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (mime != null && mime.startsWith("audio/")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", dot < 0 ? name : name.substring(0, dot));
        values.put("mime_type", mime);
        values.put("media_type", mediaType);
        values.put("_size", file.length());
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.US).hashCode());
        values.put("bucket_display_name", parent.getName());
        values.put("duration", 0);
        values.put("artist", "<unknown>");
        values.put("album", parent.getName());
        values.put("album_id", parent.getAbsolutePath().hashCode() & 0x7fffffff);
        values.put("is_music", mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? 1 : 0);
        db.insert("files", null, values);
        return mediaType;
    }

    private void notifyChanged(Set<Integer> mediaTypes) {
        ContentResolver resolver = getContext().getContentResolver();
        if (mediaTypes.contains(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)) {
            resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        }
        if (mediaTypes.contains(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)) {
            resolver.notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        }
        if (mediaTypes.contains(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)) {
            resolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        }
        if (!mediaTypes.isEmpty()) {
            resolver.notifyChange(MediaStore.Files.getContentUri("external"), null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            return null;
        }
        sync();
        String table;
        switch (match % 10) {
            case IMAGES:
                table = "(SELECT * FROM files WHERE media_type=1)";
                break;
            case VIDEO:
                table = "(SELECT * FROM files WHERE media_type=3)";
                break;
            case AUDIO:
                table = "(SELECT * FROM files WHERE media_type=2)";
                break;
            case ALBUMS:
                table = "(SELECT album_id AS _id, album, NULL AS album_art FROM files WHERE media_type=2 GROUP BY album_id)";
                break;
            default:
                table = "files";
        }
        if (match > 10) {
            selection = selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
            String[] args = selectionArgs == null ? new String[0] : selectionArgs;
            selectionArgs = java.util.Arrays.copyOf(args, args.length + 1);
            selectionArgs[args.length] = uri.getLastPathSegment();
        }
        String columns = projection == null ? "*" : String.join(",", projection);
        String sql = "SELECT " + columns + " FROM " + table + (selection == null ? "" : " WHERE " + selection)
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
