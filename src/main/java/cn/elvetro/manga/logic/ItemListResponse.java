/*
 * Response type that adds an array of ComicChapter items.
 */
package cn.elvetro.manga.logic;

public class ItemListResponse extends BaseResponse{
	public ComicChapter[] items;
}
