/*
 * Response that carries an array of EventInfo items beside the BaseResponse fields.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.md.model.item.EventInfo;

import cn.elvetro.manga.logic.BaseResponse;

public class ArrayResult extends BaseResponse {
  public EventInfo[] items;
}
