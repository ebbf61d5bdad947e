/*
 * Holds one media bucket with its name, URL, item count, selection status and date; equality and
 * hash use only bucketId, so two entries with the same id match in sets and maps whatever their
 * names.
 */
package com.rennelia.sharefile.fmanager;

public class BucketEntry {
    public int bucketId;
    public String bucketName= null;
    public String bucketUrl= null;
    public int datacount;
    public boolean status =false;
    public long date_added;
    public BucketEntry(int id, String name,String bucketUrl,boolean selected){
        bucketId = id;
        // A null name becomes an empty string, while bucketUrl is stored as given and may be null.
        bucketName = ensureNotNull(name);
        this.bucketUrl = bucketUrl;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof BucketEntry)) return false;
        BucketEntry entry = (BucketEntry)object;
        return bucketId == entry.bucketId;
    }

    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }
}
