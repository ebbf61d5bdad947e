/*
 * Records one finished transfer for the history list. As a BaseModel it also carries the row type
 * that separates date header rows from transfer rows. Every field is a plain value with no checks,
 * so the file list, the byte total and the file count agree only if the caller sets them together.
 */
package com.app.share.models;

import java.util.List;

/**
 * One transfer in the history: its files ("path:size" entries, apps as "/app:label:path:package:size"),
 * its size, date (dd-MM-yyyy), both ends, and the number of files.
 */
public class TransferFileData extends BaseModel {
    /**
     * The setter keeps the caller's own list reference, so later changes to that list show up
     * here.
     */
    private List<String> filePathList;
    private long transferFilesSize;
    private String transferDate;
    private String senderName;
    private String receiverName;
    private String otherDeviceProfilePicPath;
    /**
     * An int kept apart from filePathList; nothing here keeps it equal to that list's size.
     */
    private int fileSize;

    public List<String> getFilePathList() {
        return filePathList;
    }

    public void setFilePathList(List<String> filePathList) {
        this.filePathList = filePathList;
    }

    public long getTransferFilesSize() {
        return transferFilesSize;
    }

    public void setTransferFilesSize(long transferFilesSize) {
        this.transferFilesSize = transferFilesSize;
    }

    public String getTransferDate() {
        return transferDate;
    }

    public void setTransferDate(String transferDate) {
        this.transferDate = transferDate;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getOtherDeviceProfilePicPath() {
        return otherDeviceProfilePicPath;
    }

    public void setOtherDeviceProfilePicPath(String otherDeviceProfilePicPath) {
        this.otherDeviceProfilePicPath = otherDeviceProfilePicPath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
