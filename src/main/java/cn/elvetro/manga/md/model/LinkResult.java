package cn.elvetro.manga.md.model;

import cn.elvetro.manga.logic.BaseResponse;

/**
 * Response with link text and a url.
 */
public class LinkResult extends BaseResponse {
  public String text;
  public String url;
}
