/*
 * Plain key holding two ids; KeyedCache compares both fields against a cache entry's fields.
 */
package app.cache;

class BookKey {
	public int mangaId = 0;
	public int chapterId = 0;

	public BookKey() {
	}

	public BookKey(int mid, int chapter) {
		mangaId = mid;
		chapterId = chapter;
	}
}
