package com.rennelia.sharefile.model;

/**
 * One app promoted on an ad card of the ads JSON.
 */
public class AppList {
    public String pkgId;
    public String downloadURL;
    public String iconURL;
    public String nameText;
    public String nameColor;
    public int nameBold;
    public String buttonText;
    public String buttonColor;
    public String buttonBgColor;
    public int buttonBold;
    public String rating;
}
