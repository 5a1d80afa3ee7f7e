/*
 * Declares the nested listener through which a cache reports a new status for the item stored
 * under a key.
 */
package com.brirenex.lguagnezoffln;

/**
 * Implemented by the service that keeps the audio cache.
 */
public interface CacheCallbacks
{
    // Told each time the status or flag of a cached item is set.
    interface StatusListener
    {
        void onStatusChanged (String key, CacheItem.CacheStatus newStatus);
    }
}
