/*
 * Serializable pair of a GoodsInfo and a BookDetail, with a lookup of a goods item by id.
 */
package cn.elvetro.manga.logic;

import java.io.Serializable;

public class ChapterHolder implements Serializable {
  public GoodsInfo info;
  public BookDetail chapters;

  public ChapterHolder() {
  }

  public ChapterHolder(GoodsInfo xinfo, BookDetail theBook) {
    info = xinfo;
    chapters = theBook;
  }

  /**
   * Linear scan that returns the first item whose goodsId matches, or null; chapters must be
   * non-null.
   */
  public GoodsItem findItem(int goodsId) {
    if (chapters.extraInfo == null) {
      return null;
    }

    for (GoodsItem eachItem : chapters.extraInfo) {
      if (eachItem.goodsId == goodsId) {
        return eachItem;
      }
    }
    return null;
  }
}
