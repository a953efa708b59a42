/*
 * Key-value store of cached HTTP responses keyed by URL. Entry holds the serializable body,
 * validators and expiry time.
 */
package net.dralafen;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface CacheStore {
    static class Entry implements Serializable {
        public byte[] data;
        public String etag;
        public long lastModified;
        public long expiresAt;
        /**
         * Defaults to an empty map, so an Entry that nobody filled still has non-null headers.
         */
        public Map<String, List<String>> headers = Collections.emptyMap();
    }

    Entry get(String url);

    void put(String url, Entry entry);
}
