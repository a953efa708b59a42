package cn.elvetro.manga.logic;

import android.util.SparseIntArray;

/**
 * Where a manga's detail page was opened from, kept per manga for the reading stats. CLASSIFY is
 * a flag that carries the category id in its low bits.
 */
public class ReferSource {
    public static final int DEFAULT = 0;
    public static final int FAVORITE = 1;
    public static final int GUESS = 2;
    public static final int HISTORY = 3;
    public static final int NEW_ARRIVALS = 4;
    public static final int SEARCH = 5;
    public static final int CLASSIFY = 0x10000;

    private static final SparseIntArray refers = new SparseIntArray();

    public static synchronized void setRefer(int mangaId, int refer) {
        refers.put(mangaId, refer);
    }

    public static synchronized int getRefer(int mangaId) {
        return refers.get(mangaId, DEFAULT);
    }
}
