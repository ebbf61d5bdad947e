package com.app.share.interfaces;

import com.app.share.models.TransferFileData;

/**
 * The three choices of the history delete dialog.
 */
public interface OnDeleteListener {
    void onDeleteFile(TransferFileData transferFileData);

    void onDeleteHistory(TransferFileData transferFileData);

    void onDeleteBoth(TransferFileData transferFileData);
}
