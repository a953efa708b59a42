/*
 * Response listing tags with a thumbs array beside them.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.logic.BaseResponse;

public class TagListResult extends BaseResponse {
  public String[] tags;
  public String[] thumbs;
}
