/*
 * Small helper beside Picasso (not served): empties Picasso's memory cache, which only code in
 * Picasso's own package can reach.
 */
package com.squareup.picasso;

public class ClearCache {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
