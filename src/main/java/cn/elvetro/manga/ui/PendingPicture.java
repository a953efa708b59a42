package cn.elvetro.manga.ui;

/**
 * A picture queued for the next shake: the manga, and the reading position text written to its record.
 */
class PendingPicture {
	int mangaId = 0;
	String tips = "";
	int chapterId = 0;
	String pageIndex = "";
	String extraInfo = "";
}
