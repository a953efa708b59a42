/*
 * Response wrapping one ComicListPart as its data.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.md.model.ad.ComicListPart;

import cn.elvetro.manga.logic.BaseResponse;

public class ChapterDataResult extends BaseResponse {
  public ComicListPart data;
}
