/*
 * Paged response listing AdInfo items; page and pageCount start at 1.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.md.model.ad.AdInfo;

import cn.elvetro.manga.logic.BaseResponse;

import java.util.ArrayList;

public class ComicListResult extends BaseResponse {
  /**
   * Starts empty rather than null, so readers can iterate before it is filled.
   */
  public ArrayList<AdInfo> items = new ArrayList<>();
  public int page = 1;
  public int pageCount = 1;
}
