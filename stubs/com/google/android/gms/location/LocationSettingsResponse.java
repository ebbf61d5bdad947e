/*
 * Stand-in for Google Play services' location settings answer (an on-device service Robolectric
 * lacks).
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
