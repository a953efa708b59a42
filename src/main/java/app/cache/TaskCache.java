/*
 * Bounded cache finding a ChapterOrder whose chapterId equals an IndexKey's index.
 */
package app.cache;

public class TaskCache extends BoundedCache {
	public TaskCache(int size) {
		super(size);
	}

	@Override
	protected boolean matches(Object chapOrder, Object index) {
		return ((ChapterOrder) chapOrder).chapterId == ((IndexKey) index).index;
	}
}
