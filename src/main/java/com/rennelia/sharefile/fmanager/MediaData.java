/*
 * Holds one row of the file manager lists as a plain mutable bean. FetchData creates each entry
 * with the no-argument constructor and fills it through the setters, from MediaStore rows or from
 * File objects, and callers read it back through the getters. Search sorts entries into groups by
 * getMediaType, and the installed apps it lists are entries of this same type.
 */
package com.rennelia.sharefile.fmanager;

import android.content.pm.ApplicationInfo;

/**
 * One media entry of the file manager lists. mediaType holds a MediaConstants.MEDIA_* kind,
 * dateAdded and duration are in milliseconds. Two entries are equal when their paths are equal.
 */
public class MediaData {

    private int mediaType;
    private String mediaTitle;
    private String mediaPath;
    private String mediaMimeType;
    private long mediaSize;
    /**
     * FetchData turns the MediaStore seconds into milliseconds by multiplying by 1000, e.g. 1500 s
     * becomes 1500000 ms; received files take File.lastModified unchanged.
     */
    private long dateAdded;
    /**
     * Set only for APK entries, from the package archive; it stays null when the archive cannot be
     * parsed.
     */
    private String appPackage;
    private ApplicationInfo applicationInfo;
    /**
     * Set only by fetchAudio, which looks up each album id once per query, so tracks of one album
     * share the same value; null when the album has no art.
     */
    private String mediaCoverPath;
    /**
     * Read only for audio and video rows; it stays 0 for every other kind.
     */
    private long duration;

    public MediaData() {
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaMimeType() {
        return mediaMimeType;
    }

    public void setMediaMimeType(String mediaMimeType) {
        this.mediaMimeType = mediaMimeType;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    /**
     * Album-art path of an audio entry.
     */
    public String getMediaCoverPath() {
        return mediaCoverPath;
    }

    public void setMediaCoverPath(String mediaCoverPath) {
        this.mediaCoverPath = mediaCoverPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaData)) return false;
        MediaData other = (MediaData) o;
        // Two entries that both lack a path also compare equal.
        return mediaPath != null ? mediaPath.equals(other.mediaPath) : other.mediaPath == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so a HashSet or HashMap keeps one entry per path.
        return mediaPath != null ? mediaPath.hashCode() : 0;
    }
}
