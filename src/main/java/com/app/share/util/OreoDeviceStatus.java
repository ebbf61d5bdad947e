package com.app.share.util;

/**
 * How the sender's attempt to join the receiver's hotspot ended.
 */
public enum OreoDeviceStatus {
    CONNECTED,
    DISCONNECTED,
    UNABLE_TO_CONNECT
}
