/*
 * Response with a message and four numeric values.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.logic.BaseResponse;

public class RewardResult extends BaseResponse {
  public String message;
  public int value1;
  public int value2;
  public int value3;
  public int value4;
}
