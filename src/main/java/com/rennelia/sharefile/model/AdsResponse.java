package com.rennelia.sharefile.model;

import java.util.List;

/**
 * The ads list as the ads JSON gives it.
 */
public class AdsResponse {
    public Data data;

    public static class Data {
        public List<AdList> adList;
    }
}
