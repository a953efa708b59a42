/*
 * Response carrying an array of ChapterInfo2 items, null until filled.
 */
package cn.elvetro.manga.logic;

public class ItemListResult extends BaseResponse {
    public ChapterInfo2[] items = null;
}
