/*
 * Response that carries one ComicDetail alongside the base response fields.
 */
package cn.elvetro.manga.logic;

public class ItemResult extends BaseResponse {
	public ComicDetail detail;
}
