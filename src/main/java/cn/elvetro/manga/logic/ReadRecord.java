package cn.elvetro.manga.logic;

import java.util.Date;

/**
 * Mutable holder pairing an AppInfo3 book with cover, title, chapter index and id, lastSeq and a
 * lastRead date.
 */
public class ReadRecord {
	public AppInfo3 book;
	public String cover;
	public String title;
	public int chapterIndex;
	public int chapterId;
	public int lastSeq;
	public Date lastRead;

	public ReadRecord() {
	}
}
