/*
 * Keeps per-URI cache entries in an access-ordered LinkedHashMap, whose removeEldestEntry hook
 * trims it to capacity. The evicted entry's file goes to a FileDeleteTask, and the result is
 * reported to removalListener. Setters create an entry on demand through item(), so any setter can
 * trigger an eviction; status and flag setters also notify statusListener while the map's lock is
 * held. writeTo and readFrom share one binary format. Because iteration runs from least to most
 * recently used, a saved map reloads with the same recency order.
 */
package com.brirenex.lguagnezoffln;

import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache items by URI key, holding at most <code>capacity</code> items: adding one more evicts
 * the least recently used item and deletes its file. Files are kept under one cache directory.
 * The map is read and written by the main thread and the saver/loader/updater workers, so every
 * access is synchronized.
 */
public class AudioCacheMap
{
    public interface EntryRemovalListener
    {
        void onEntryRemoved (String key, String path, boolean deleted);
    }

    // stands for "no cache"
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    // set by AudioCacheService when it is created
    private static String directory = "";

    /**
     * Read into a local before each call in notifyStatus, so it can be set or cleared at any time;
     * null means no one is told.
     */
    CacheCallbacks.StatusListener statusListener;
    /**
     * Told when an evicted entry's file deletion finishes; readFrom creates maps without one.
     */
    EntryRemovalListener removalListener;

    private final Map<String, CacheItem> items;

    public AudioCacheMap (int capacity, EntryRemovalListener removalListener)
    {
        this.removalListener = removalListener;
        // The third argument true makes iteration and eviction follow access order: get and put
        // move a key to the end, containsKey does not.
        this.items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true)
        {
            @Override
            protected boolean removeEldestEntry (Map.Entry<String, CacheItem> eldest)
            {
                // Runs after each insertion. With capacity 3, adding a fourth key makes size 4, so
                // the least recently used entry is removed and its file deleted. Updating an
                // existing key never grows the map and evicts nothing.
                if (size() <= capacity) return false;
                deleteFile(eldest.getKey(), eldest.getValue().path);
                return true;
            }
        };
    }

    static void setDirectory (String directory)
    {
        AudioCacheMap.directory = directory;
    }

    private void deleteFile (String key, String path)
    {
        // An empty path, or a file already gone, ends here without calling removalListener.
        if (path.length() <= 0 || !(new File(path)).exists()) return;
        new FileDeleteTask(success -> {
            // Read when the task reports back, not when it starts, so a listener set in between is
            // the one told.
            EntryRemovalListener listener = removalListener;
            if (listener != null) listener.onEntryRemoved(key, path, success);
        }).execute(path);
    }

    private CacheItem item (String key)
    {
        // Unlike getItem, a missing key gets a new entry here, which can evict the eldest one.
        CacheItem item = items.get(key);
        if (item == null)
        {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    private void notifyStatus (String key, CacheItem.CacheStatus status)
    {
        CacheCallbacks.StatusListener listener = statusListener;
        if (listener != null) listener.onStatusChanged(key, status);
    }

    // Adds the items of other, replacing those under the same keys.
    public synchronized void merge (AudioCacheMap other)
    {
        // Both locks are held so other cannot change while its entries are copied. The CacheItem
        // objects themselves are shared, not copied, so later changes to one show in both maps.
        synchronized (other)
        {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet())
                items.put(entry.getKey(), entry.getValue());
        }
    }

    public synchronized boolean containsKey (String key)
    {
        return items.containsKey(key);
    }

    public synchronized boolean isCached (String key)
    {
        // get counts as a use in this access-ordered map, so even this lookup moves key to the
        // most recently used end.
        CacheItem item = items.get(key);
        return item != null && item.flag;
    }

    public synchronized CacheItem getItem (String key)
    {
        CacheItem item = items.get(key);
        // A missing key returns CacheItem.empty() and adds nothing to the map.
        return (item != null) ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheStatus getItemStatus (String key)
    {
        return getItem(key).status;
    }

    public synchronized String getItemPath (String key)
    {
        return getItem(key).path;
    }

    public synchronized String getItemName (String key)
    {
        return new File(getItem(key).path).getName();
    }

    public String getDirectory ()
    {
        return directory;
    }

    // A path under the cache directory for key, e.g. "<directory>/1a2b3c4d_track.mp3".
    public String createItemPath (String key)
    {
        // A negative hashCode is printed in two's-complement form, e.g. -1 gives "ffffffff". The
        // hash prefix separates keys whose guessed file names coincide, unless their hashes match
        // too.
        String name = Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
        return new File(directory, name).getPath();
    }

    public synchronized void setItemPath (String key, String path)
    {
        item(key).path = path;
    }

    public synchronized void setItemSize (String key, int size)
    {
        item(key).size = size;
    }

    public synchronized void setItemStatus (String key, CacheItem.CacheStatus status)
    {
        item(key).status = status;
        notifyStatus(key, status);
    }

    public synchronized void setItemSizeAndStatus (String key, int size, CacheItem.CacheStatus status)
    {
        // setItemStatus does the notifying, so listeners see the new size together with the new
        // status.
        item(key).size = size;
        setItemStatus(key, status);
    }

    public synchronized void setItemFlag (String key, boolean flag)
    {
        CacheItem item = item(key);
        item.flag = flag;
        // Notifies with the unchanged status so listeners learn of the flag change too.
        notifyStatus(key, item.status);
    }

    // Format: item count, then for each item its key, path, size, status name and flag.
    public synchronized void writeTo (OutputStream stream) throws IOException
    {
        DataOutputStream out = new DataOutputStream(stream);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet())
        {
            CacheItem item = entry.getValue();
            // writeUTF throws UTFDataFormatException, an IOException, for a string whose encoding
            // exceeds 65535 bytes.
            out.writeUTF(entry.getKey());
            out.writeUTF(item.path);
            out.writeInt(item.size);
            out.writeUTF(item.status.name());
            out.writeBoolean(item.flag);
        }
        // The stream is left open for the caller to close.
        out.flush();
    }

    public static AudioCacheMap readFrom (InputStream stream) throws IOException
    {
        DataInputStream in = new DataInputStream(stream);
        // Capacity comes from the current default, not from the saved file. A file with more
        // entries than that evicts the earliest ones as they are put, deleting their files.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        for (int count = in.readInt(); count > 0; count--)
        {
            CacheItem item = new CacheItem();
            String key = in.readUTF();
            item.path = in.readUTF();
            item.size = in.readInt();
            // valueOf throws IllegalArgumentException for a name that CacheStatus does not have.
            item.status = CacheItem.CacheStatus.valueOf(in.readUTF());
            item.flag = in.readBoolean();
            map.items.put(key, item);
        }
        return map;
    }
}
