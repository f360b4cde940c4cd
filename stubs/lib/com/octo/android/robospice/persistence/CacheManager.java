// Stand-in for RoboSpice's CacheManager: keeps request results in memory under their cache keys,
// each with the time it was stored.
package com.octo.android.robospice.persistence;

import java.util.HashMap;
import java.util.Map;

public class CacheManager {

    private final Map<Object, Entry> entries = new HashMap<Object, Entry>();

    /** The data under key if it is an instance of type and at most maxAgeMs old, else null. */
    public synchronized <T> T loadDataFromCache(Class<T> type, Object key, long maxAgeMs) {
        Entry entry = entries.get(key);
        if (entry == null || !type.isInstance(entry.data)) {
            return null;
        }
        if (System.currentTimeMillis() - entry.savedAt > maxAgeMs) {
            return null;
        }
        return type.cast(entry.data);
    }

    public synchronized <T> T saveDataToCacheAndReturnData(T data, Object key) {
        if (data == null) {
            entries.remove(key);
        } else {
            entries.put(key, new Entry(data, System.currentTimeMillis()));
        }
        return data;
    }

    private static final class Entry {
        final Object data;
        final long savedAt;

        Entry(Object data, long savedAt) {
            this.data = data;
            this.savedAt = savedAt;
        }
    }
}
