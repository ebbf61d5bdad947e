/*
 * Holds the state of one file in a transfer: where it is, its name, an optional package name, byte
 * counts, and the progress values shown while it moves. There are only plain getters and setters.
 * No field is checked or derived from another, so callers must keep the sizes, progress and the
 * two flags consistent themselves.
 */
package com.app.share.models;

import java.io.Serializable;

/**
 * One file of a transfer. The sender's list of these crosses the socket as a serialized object, so
 * both phones must agree on serialVersionUID.
 */
public class FileData implements Serializable {
    /**
     * Changing this value, or changing the fields in a way Java serialization treats as
     * incompatible, makes one phone fail to read the list the other sends.
     */
    private static final long serialVersionUID = 1L;

    private String filePath;
    private String fileName;
    /**
     * Starts null and stays null unless setPackageName fills it.
     */
    private String packageName;
    private long fileSize;
    private long totalFileSize;
    /**
     * Text ready for display, stored apart from the numeric sizes; nothing here keeps the two in
     * step.
     */
    private String formatFileSize;
    private String transferTxt;
    /**
     * The setter stores any int it is given; no range is enforced here.
     */
    private int transferProgress;
    private int mediaType;
    /**
     * completed and canceled are independent flags, and nothing here stops both from being true at
     * once.
     */
    private boolean completed;
    private boolean canceled;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public String getFormatFileSize() {
        return formatFileSize;
    }

    public void setFormatFileSize(String formatFileSize) {
        this.formatFileSize = formatFileSize;
    }

    public String getTransferTxt() {
        return transferTxt;
    }

    public void setTransferTxt(String transferTxt) {
        this.transferTxt = transferTxt;
    }

    public int getTransferProgress() {
        return transferProgress;
    }

    public void setTransferProgress(int transferProgress) {
        this.transferProgress = transferProgress;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
