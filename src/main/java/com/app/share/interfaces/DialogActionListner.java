package com.app.share.interfaces;

/**
 * Answers of the alert dialogs shown by BaseActivity.showAlertErrorString. onCancel also covers
 * the negative button and Back.
 */
public interface DialogActionListner {
    void onPositiveButton();

    void onCancel();
}
