// Stand-in for AndroidVideoCache (com.danikula:videocache, not on a reachable registry): told how
// much of a URL's cache file is filled.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
