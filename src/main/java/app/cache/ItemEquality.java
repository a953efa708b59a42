/*
 * A BoundedCache that matches a cached ComicPages to a PageSpan key by comparing comicId with
 * start and chapterId with end.
 */
package app.cache;

public class ItemEquality extends BoundedCache {

    public ItemEquality(int capacity) {
        super(capacity);
    }

    @Override
    protected boolean matches(Object cacheObj, Object keyObj) {
        return ((ComicPages)cacheObj).comicId == ((PageSpan)keyObj).start
        && ((ComicPages)cacheObj).chapterId == ((PageSpan)keyObj).end;
    }
 
}
