package com.app.share.util;

import com.app.share.connection.ClientScanResult;

import java.util.ArrayList;

/**
 * Result of WifiApManager.getClientList: the reachable clients of the hotspot.
 */
public interface FinishScanListener {
    void onFinishScan(ArrayList<ClientScanResult> clients);

    void onFailure();
}
