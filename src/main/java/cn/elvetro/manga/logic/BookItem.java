/*
 * A serializable holder for one chapter entry of a manga, with its pricing and access flags. The
 * constructor fills ids, text, sort order and pricing, leaving status, isRead, the counts and
 * isFinished at their defaults.
 */
package cn.elvetro.manga.logic;

import java.io.Serializable;
import java.util.HashMap;

public class BookItem implements Serializable {

    public int mangaId;

    public int chapterId;

    public String title;

    public int status;

    public boolean isRead;

    public int price;
    //价格类型
    public MangaInfo2.ResSizeMap priceType;
    //免费次数
    public int freeCount;
    //vip免广告
    public int vipFlag;

    public int downloadCount;

    public int sortIndex;

    public int readCount;

    public String coverUrl;

    public String author;

    public boolean isFinished;

    public BookItem(int mangaId, int chapterId, String title, String coverUrl, String author, int index, MangaInfo2.ResSizeMap priceType, int price, int vipFlag, int freeCount) {
        new HashMap<String, String>();
        this.mangaId = mangaId;
        this.chapterId = chapterId;
        this.title = title;
        this.coverUrl = coverUrl;
        this.author = author;
        this.sortIndex = index;
        this.priceType = priceType;
        this.price = price;
        this.freeCount = freeCount;
        this.vipFlag = vipFlag;
    }

    /**
     * True when the chapter has free uses left or a nonzero VIP flag; either alone is enough, e.g.
     * freeCount 0 with vipFlag 1 gives true.
     */
    public boolean isVipOnly() {
        return this.freeCount > 0 || this.vipFlag > 0;
    }
}
