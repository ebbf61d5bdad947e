/*
 * Keeps, in a private SharedPreferences file, the path and display name of the last media file
 * found, plus one boolean switch for each of four alert kinds: image, video, audio and app. Every
 * setter writes through apply, so the call returns at once, and later getters already see the new
 * value while the disk write finishes in the background.
 */
package app.pnd.mediatracker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The new-media alerts: which kinds raise one (all on until the user turns them off in Settings),
 * and the last file found, which the landing screens show.
 */
public class MediaPreferences {
    /**
     * The path and the name are written by separate setters, so a read between the two calls can
     * pair a new path with the old name.
     */
    private static final String KEY_MEDIA_PATH = "media_path";
    private static final String KEY_MEDIA_NAME = "media_name";
    private static final String KEY_SETTING_IMAGE = "setting_image";
    private static final String KEY_SETTING_VIDEO = "setting_video";
    private static final String KEY_SETTING_AUDIO = "setting_audio";
    private static final String KEY_SETTING_APK = "setting_apk";

    private final SharedPreferences preferences;

    public MediaPreferences(Context context) {
        preferences = context.getSharedPreferences("media_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Gives an empty string, not null, before any file has been recorded.
     */
    public String getMediaPath() {
        return preferences.getString(KEY_MEDIA_PATH, "");
    }

    public String getMediaName() {
        return preferences.getString(KEY_MEDIA_NAME, "");
    }

    public void setMediaPath(String path) {
        preferences.edit().putString(KEY_MEDIA_PATH, path).apply();
    }

    public void setMediaName(String name) {
        preferences.edit().putString(KEY_MEDIA_NAME, name).apply();
    }

    public boolean getSettingImage() {
        return preferences.getBoolean(KEY_SETTING_IMAGE, true);
    }

    public void setSettingImage(boolean on) {
        preferences.edit().putBoolean(KEY_SETTING_IMAGE, on).apply();
    }

    public boolean getSettingVideo() {
        return preferences.getBoolean(KEY_SETTING_VIDEO, true);
    }

    public void setSettingVideo(boolean on) {
        preferences.edit().putBoolean(KEY_SETTING_VIDEO, on).apply();
    }

    public boolean getSettingAudio() {
        return preferences.getBoolean(KEY_SETTING_AUDIO, true);
    }

    public void setSettingAudio(boolean on) {
        preferences.edit().putBoolean(KEY_SETTING_AUDIO, on).apply();
    }

    public boolean getSettingAPK() {
        return preferences.getBoolean(KEY_SETTING_APK, true);
    }

    public void setSettingAPK(boolean on) {
        preferences.edit().putBoolean(KEY_SETTING_APK, on).apply();
    }
}
