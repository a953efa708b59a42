/*
 * Keeps a fixed-capacity list of items in insertion order, guarded by a lock on the list. Adding
 * to a full cache evicts the oldest item through onEvict, clear hands every item to onEvict before
 * emptying, and find returns the first item that matches.
 */
package app.cache;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class BoundedCache<T, K> {
	protected int capacity = 0;
	protected List<T> items = new LinkedList<T>();
	
	protected BoundedCache(int capacity) {
		this.capacity = capacity;
	}
	
	protected boolean matches(T item, K key) {
		throw null;
	}
	
	protected void onEvict(T item) {}

	public void add(T item) {
		synchronized (items) {
			// drop the oldest entry once the capacity is reached
			if (items.size() == capacity && items.size() > 0) {
				// A capacity of 0 never evicts, because the size must also be positive.
				T removed = items.remove(0);
				onEvict(removed);
			}
			items.add(item);
		}
	}
	
	public void clear() {
		synchronized (items) {
			for (T item : items) {
				onEvict(item);
			}
			items.clear();
		}
	}
	
	public T find(K key) {
		synchronized (items) {
			Iterator<T> iterator = items.iterator();
			while (iterator.hasNext()) {
				T item = iterator.next();
				if (matches(item, key)) {
					return item;
				}
			}
		}
		return null;
	}
}
