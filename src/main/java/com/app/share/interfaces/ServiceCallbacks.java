/*
 * Lets a sender report scan status, found receivers, Oreo connection progress and loaded user info
 * to its host, and ask the host whether a data transfer is running.
 */
package com.app.share.interfaces;

import android.os.Message;

import com.app.share.connection.ClientScanResult;
import com.app.share.util.OreoDeviceStatus;

public interface ServiceCallbacks {
    void handleMessage(Message message);

    void updateScanStatus(String status);

    void onOreoConnected(ClientScanResult clientScanResult);

    void onDismissProgress(OreoDeviceStatus status);

    void onUpdateUserInfo();

    boolean isTransferingData();

    void onReceiverFound(ClientScanResult clientScanResult);
}
