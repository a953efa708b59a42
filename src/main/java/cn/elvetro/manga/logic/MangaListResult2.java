/*
 * Response holding one page of MangaInfo entries and whether more follow.
 */
package cn.elvetro.manga.logic;

public class MangaListResult2 extends BaseResponse{
	public MangaInfo[] mangas;
	public boolean hasMore;
}
