// Stand-in for the Alibaba network SDK's preload cache (net.dralafen): entries are kept in memory for the life of the process, not on disk.
package net.dralafen;

import java.util.HashMap;
import java.util.Map;

public class PersistentCacheStore implements CacheStore {
    private final Map<String, Entry> entries = new HashMap<>();

    public void init() {
    }

    @Override
    public synchronized Entry get(String url) {
        return entries.get(url);
    }

    @Override
    public synchronized void put(String url, Entry entry) {
        entries.put(url, entry);
    }
}
