/*
 * Response giving a chapter's page count and the array of page indexes.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.logic.BaseResponse;

public class ChapterImageList extends BaseResponse {
  public int pageCount;
  public int[] pageIndexes;
}
