/*
 * Two callbacks that report whether location access was granted or denied.
 */
package com.app.share.interfaces;

public interface OnLocationListener {
    void onLocationGranted();

    void onLocationDenied();
}
