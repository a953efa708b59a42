/*
 * Interface for a cache that opens at a path, lists its entries, reads one entry as a stream with
 * its length, and can be cleared.
 */
package app.cache;

import java.io.InputStream;

public interface CacheInfo {

	public class Stream {
		public int length = 0;
		public InputStream stream = null;
	};

	void clear();

	Stream readEntry(Object e);

	Object[] listEntries();

	int open(String path);

}
