// Stand-in for Fresco (com.facebook.fresco, AARs): the key of a disk cache entry.
package com.facebook.cache.common;

public interface CacheKey {
    String getUriString();
}
