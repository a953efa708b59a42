/*
 * Bounded cache whose lookups match an IndexFile to a MangaKey by comparing count with mangaId and
 * flags with chapterId.
 */
package app.cache;

import app.support2.IndexFile;

public class ChapterKeyCache extends BoundedCache {
    protected ChapterKeyCache(int maxItemCount) {
        super(maxItemCount);
    }

    @Override
    protected boolean matches(Object a, Object b) {
        IndexFile first = (IndexFile) a;
        MangaKey second = (MangaKey) b;

        return first.count == second.mangaId && first.flags == second.chapterId;
    }
}
