package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BoundedCacheTest {

	static class NameCache extends BoundedCache<String, String> {
		final List<String> evicted = new ArrayList<String>();

		NameCache(int capacity) {
			super(capacity);
		}

		@Override
		protected boolean matches(String item, String key) {
			return item.equals(key);
		}

		@Override
		protected void onEvict(String item) {
			evicted.add(item);
		}
	}

	@Test
	public void oldestItemIsDroppedAtCapacity() {
		NameCache cache = new NameCache(2);
		cache.add("a");
		cache.add("b");
		cache.add("c");
		assertNull(cache.find("a"));
		assertEquals("c", cache.find("c"));
		assertEquals("[a]", cache.evicted.toString());
		cache.clear();
		assertEquals("[a, b, c]", cache.evicted.toString());
	}
}
