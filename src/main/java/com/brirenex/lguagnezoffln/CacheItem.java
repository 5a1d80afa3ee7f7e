/*
 * Plain mutable record of one cached URI's state; a new item starts READY with an empty path and
 * flag false.
 */
package com.brirenex.lguagnezoffln;

/**
 * One entry of an AudioCacheMap: where the file of a URI is kept and how far its caching got.
 */
public class CacheItem
{
    /**
     * The states an item's caching can report, from queued through downloaded and ready, or ending
     * in error or cancellation.
     */
    public enum CacheStatus
    {
        QUEUED, DOWNLOADING, DOWNLOADED, READY, ERROR, CANCELLED
    }

    // path of the cached file ("" until one is chosen)
    public String path = "";
    public int size;
    public CacheStatus status = CacheStatus.READY;
    // true while the file at path holds the downloaded data
    public boolean flag;

    // An item that is in no cache.
    public static CacheItem empty ()
    {
        return new CacheItem();
    }
}
