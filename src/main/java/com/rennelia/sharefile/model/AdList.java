package com.rennelia.sharefile.model;

import java.util.List;

/**
 * One ad card of the ads JSON; the cards show in the order of their position.
 */
public class AdList implements Comparable<AdList> {
    public int position;
    public int type;
    public String bgColor;
    public String image;
    public boolean hasFooter;
    public String title;
    public String titleColor;
    public int titleBold;
    public List<AppList> appList;

    @Override
    public int compareTo(AdList other) {
        return Integer.compare(position, other.position);
    }
}
