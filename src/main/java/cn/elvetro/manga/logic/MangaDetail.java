package cn.elvetro.manga.logic;

/**
 * Response body for a manga: title, author and its pages.
 */
public class MangaDetail extends BaseResponse {
	public String title;
	public String author;
	public ContributionItem[] pages;
}
