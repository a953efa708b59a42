/*
 * Interface for a store that finds slots by tag, returns and removes PageBitmap values by index,
 * lists keys and snapshots as MutablePoint, merges two task lists while reporting progress, and
 * creates a writer for a slot.
 */
package app.cache;

import app.support2.MutablePoint;

public interface CacheStore {
    class Slot {
        public int id;
    }

    Slot find(int tag);

    PageBitmap get(int index);

    void remove(int index);

    void clear();

    MutablePoint list();

    void put(String base, String ext);

    int getType();

    void merge(CacheTask destList, CacheTask srcList, ProgressListener listener);

    MutablePoint keys();

    MutablePoint snapshot();

    PageEntry createWriter(Slot slot);
}
