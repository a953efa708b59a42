package app.cache;

/**
 * Extracted archive entries kept in memory, matched by entry name; an evicted entry's memory
 * file is closed.
 */
class FileHandleCache extends BoundedCache {
    FileHandleCache(int size) {
        super(size);
    }

    @Override
    protected boolean matches(Object item, Object key) {
        return ((PageRef) item).name.equals(key);
    }

    @Override
    protected void onEvict(Object item) {
        ((PageRef) item).writer.close();
    }
}
