/*
 * Response carrying an array of items that each hold only a title.
 */
package cn.elvetro.manga.logic;

public class MangaListResult extends BaseResponse {
    public class MangaItem {
        public String title;
    }

    public MangaItem[] items = null;
}
