// Stand-in for OkGo 3's cache.CacheMode (the modes the app uses).
package com.lzy.okgo.cache;

/**
 * OkGo 3 also has DEFAULT, REQUEST_FAILED_READ_CACHE and IF_NONE_CACHE_REQUEST, which this stub
 * leaves out.
 */
public enum CacheMode {
    /** Network only. */
    NO_CACHE,
    /** Deliver the cached body (if any) through onCacheSuccess, then request the network. */
    FIRST_CACHE_THEN_REQUEST
}
