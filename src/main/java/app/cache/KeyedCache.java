package app.cache;

/**
 * Bounded cache of path lookups, matched on both ids of the key.
 */
public class KeyedCache extends BoundedCache {
	protected KeyedCache(int size) {
		super(size);
	}

	@Override
	protected boolean matches(Object item, Object tag) {
		CacheEntry entry = (CacheEntry) item;
		BookKey key = (BookKey) tag;
		// Both ids must match; a match on one alone is a miss.
		return entry.mangaId == key.mangaId && entry.chapterId == key.chapterId;
	}
}
