package app.cache;

/**
 * Plain two-int key used to look up entries in the archive cache.
 */
class MangaKey {
	public int mangaId = 0;
	public int chapterId = 0;

	public MangaKey() {
	}

	public MangaKey(int mid, int chapter) {
		mangaId = mid;
		chapterId = chapter;
	}
}
