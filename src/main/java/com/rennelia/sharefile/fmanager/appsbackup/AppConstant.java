/*
 * Static constants shared across the app: an int code and two string names.
 */
package com.rennelia.sharefile.fmanager.appsbackup;

public class AppConstant {

    public static final int FRAG_ARCHIVED = 1;
    public static final String USER_IMAGE = "user_profile.jpg";
    public static final String KEY_TEXT_ATTACHED = "isTextAttached";
}
