/*
 * Records which manga chapter was read and when.
 */
package cn.elvetro.manga.md.model;

public class ReadRecord {
    public int mangaId;
    public int chapterId;
    public long timestamp;

    /**
     * Two records match on mangaId and chapterId alone; timestamp is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof ReadRecord) {
            ReadRecord rr = (ReadRecord) o;
            return mangaId == rr.mangaId && chapterId == rr.chapterId;
        }
        // For a non-ReadRecord argument this falls back to identity comparison.
        return super.equals(o);
    }

    public ReadRecord(int _mangaId, int _chapterId, long _timestamp) {
        mangaId = _mangaId;
        chapterId = _chapterId;
        timestamp = _timestamp;
    }

    /**
     * Copies all three fields from another record.
     */
    public ReadRecord(ReadRecord another) {
        super();
        mangaId = another.mangaId;
        chapterId = another.chapterId;
        timestamp = another.timestamp;
    }

    public ReadRecord() {

    }
}
