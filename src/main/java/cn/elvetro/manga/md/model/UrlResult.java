/*
 * Response carrying one URL.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.logic.BaseResponse;

public class UrlResult extends BaseResponse {
  public String url;
}
