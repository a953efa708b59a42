/*
 * Contract for indexed chapter page sources: read an item or its cache slot, request updates or
 * flag changes with a callback, and clear.
 */
package cn.elvetro.manga.logic;

import app.cache.CacheStore;

public interface ChapterLoader {
	public PageRange2 getItem(int index);
	public CacheStore.Slot getStatus(int index);
	public void update(int fromIndex, Object data, int direction, TaskCallback callback);
	public void setFlag(int index, boolean remove, int flag, TaskCallback callback);
	public void clear();
}
