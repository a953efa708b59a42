/*
 * Response data for a manga's chapter list: author, cover, chapter ids and price info per chapter,
 * counts, and an optional chapter range.
 */
package cn.elvetro.manga.logic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.elvetro.manga.md.model.PriceInfo;

public class ChapterListResult2 extends BaseResponse {
    public String author;
    public List<Integer> chapterIds = new ArrayList<>();
    public int chapterCount;
    public List<PriceInfo> chapters = new ArrayList<>();
    public String coverUrl;
    /**
     * Defaults to -1, which lies outside any valid list index.
     */
    public int currentIndex = -1;
    public boolean finished;
    public int pageCount;
    public Range range = null;
    public double ratio;
    public AdConfig extraInfo;

    /**
     * Start and end both default to 0.
     */
    public class Range implements Serializable {
        public int end = 0;
        public int start = 0;
    }
}
