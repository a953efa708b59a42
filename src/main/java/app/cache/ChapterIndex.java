/*
 * Keeps a synchronized, ordered list of ranges, each mapping a start index and a count to a
 * chapter value and a kind. It answers which chapter holds a flat index, or where a given chapter
 * starts.
 */
package app.cache;

import java.util.ArrayList;
import java.util.List;

class ChapterIndex<TCHAP> {
    class Entry {
        public int start;
        public TCHAP value;
        public int count;
        public int kind;

        public Entry(int start, TCHAP value, int count, int kind) {
            this.start = start;
            this.value = value;
            this.count = count;
            this.kind = kind;
        }
    }

    public class Position {
        TCHAP value;
        int offset;
        int count;
        int kind;
    }

    ;

    private List<Entry> entries = new ArrayList<Entry>();

    public synchronized void addFirst(int start, TCHAP value, int count, int kind) {
        entries.add(0, new Entry(start, value, count, kind));
    }

    public synchronized void addLast(int start, TCHAP value, int count, int kind) {
        entries.add(new Entry(start, value, count, kind));
    }

    public synchronized void clear() {
        entries.clear();
    }

    public synchronized int indexOf(TCHAP value) {
        for (Entry e : entries) {
            if (value.equals(e.value)) {
                return e.start;
            }
        }

        // A missing value returns Integer.MAX_VALUE minus one rather than -1.
        return 2147483646;
    }

    /**
     * The scan stops at the first entry whose start is at or below index. If index falls inside
     * its range it returns the offset, e.g. start 10, count 5 and index 12 give offset 2; if it
     * falls outside, the result is null.
     */
    public synchronized Position find(int index) {
        Position pos = new Position();
        for (Entry e : entries) {
            if (index >= e.start && (index < (e.start + e.count))) {
                pos.value = e.value;
                pos.offset = index - e.start;
                pos.count = e.count;
                pos.kind = e.kind;
                return pos;
            } else if (index >= e.start) {
                return null;
            }
        }
        return null;
    }
}
