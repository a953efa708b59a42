/*
 * Response carrying one text string.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.logic.BaseResponse;

public class TextResult extends BaseResponse {
  public String text;
}
