package app.pnd.mediatracker;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;

/**
 * Watches for new media and newly installed apps while it runs. A new picture, video or song is
 * noticed through the media store; its path and name go to MediaPreferences and the matching
 * landing screen opens (pictures and videos on ImageLanding, songs on AudioLanding). A new app
 * opens ApkLanding with its package name. Each kind does this only while its alert switch in
 * MediaPreferences is on.
 */
public class MediaTracker extends Service {

    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_AUDIO = "audio";

    private MediaPreferences mediaPreferences;
    private MediaObserver imageObserver, videoObserver, audioObserver;
    private BroadcastReceiver packageReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPreferences = new MediaPreferences(this);
        Handler handler = new Handler(Looper.getMainLooper());

        imageObserver = new MediaObserver(handler, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TYPE_IMAGE);
        videoObserver = new MediaObserver(handler, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TYPE_VIDEO);
        audioObserver = new MediaObserver(handler, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TYPE_AUDIO);
        getContentResolver().registerContentObserver(imageObserver.uri, true, imageObserver);
        getContentResolver().registerContentObserver(videoObserver.uri, true, videoObserver);
        getContentResolver().registerContentObserver(audioObserver.uri, true, audioObserver);

        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An update of an app already installed also sends PACKAGE_ADDED, with
                // EXTRA_REPLACING set; only a first install counts as a new app.
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) || intent.getData() == null) {
                    return;
                }
                if (mediaPreferences.getSettingAPK()) {
                    Intent landing = new Intent(MediaTracker.this, ApkLanding.class);
                    landing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    landing.putExtra("appPackage", intent.getData().getSchemeSpecificPart());
                    startActivity(landing);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The launcher screen starts this on every launch; the watchers are set up once, in onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(imageObserver);
        getContentResolver().unregisterContentObserver(videoObserver);
        getContentResolver().unregisterContentObserver(audioObserver);
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    private boolean isAlertOn(String type) {
        if (TYPE_IMAGE.equals(type)) {
            return mediaPreferences.getSettingImage();
        } else if (TYPE_VIDEO.equals(type)) {
            return mediaPreferences.getSettingVideo();
        } else {
            return mediaPreferences.getSettingAudio();
        }
    }

    private void onNewMedia(String type, String path, String name) {
        if (!isAlertOn(type)) {
            return;
        }
        mediaPreferences.setMediaPath(path);
        mediaPreferences.setMediaName(name != null ? name : new File(path).getName());

        Intent landing;
        if (TYPE_AUDIO.equals(type)) {
            landing = new Intent(this, AudioLanding.class);
        } else {
            landing = new Intent(this, ImageLanding.class);
            landing.putExtra("media_type", type);
        }
        landing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(landing);
    }

    /**
     * Watches one media store table. Rows are numbered in the order they are added, so a row
     * whose _id is above the highest one seen so far is new. The media store reports several
     * changes for one file; only the first that shows a new row acts.
     */
    private class MediaObserver extends ContentObserver {
        private final Uri uri;
        private final String type;
        private long lastId;

        MediaObserver(Handler handler, Uri uri, String type) {
            super(handler);
            this.uri = uri;
            this.type = type;
            this.lastId = findLastId();
        }

        private long findLastId() {
            long id = 0;
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
                        null, null, MediaStore.MediaColumns._ID + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
            } catch (Exception e) {
                // The launcher screen starts this service before it asks for the storage
                // permission, and without it the media store refuses the query. lastId then stays
                // 0, and the next change picks the newest row, which is the one just added.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return id;
        }

        @Override
        public void onChange(boolean selfChange) {
            String path = null;
            String name = null;
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME},
                        MediaStore.MediaColumns._ID + ">?", new String[]{String.valueOf(lastId)},
                        MediaStore.MediaColumns._ID + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    lastId = cursor.getLong(0);
                    path = cursor.getString(1);
                    name = cursor.getString(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (path != null) {
                onNewMedia(type, path, name);
            }
        }
    }
}
