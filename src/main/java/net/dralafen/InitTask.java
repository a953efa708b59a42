/*
 * Creates and initializes the persistent cache, then registers it with CacheRegistry at priority
 * 1.
 */
package net.dralafen;

final class InitTask implements Runnable {
    @Override
    public void run() {
        try {
            final PersistentCacheStore preloadCache = new PersistentCacheStore();
            preloadCache.init();
            // Runs only after init returned normally, and any exception leaves nothing registered.
            CacheRegistry.register(preloadCache, new PreloadListener(this), 1);
        } catch (Exception ignored) {
        }
    }
}
