/*
 * Response whose payload starts as a fresh, non-null ValueHolder.
 */
package cn.elvetro.manga.logic;

public class DataResult extends BaseResponse {

  public ValueHolder payload = new ValueHolder();

}
