package cn.elvetro.manga.ui;

/**
 * A picture queued for the next shake: the manga and the page it opens at.
 */
class PendingPicture {
	int mangaId = 0;
	String tips = "";
	int chapterId = 0;
	int pageIndex = 0;
	String extraInfo = "";
}
