/*
 * Sorts MangaInfo2.ChapterLink items by ascending chapterId; ids 12 and 7 give 5, so 7 sorts
 * first. Any other element type throws ClassCastException.
 */
package cn.elvetro.manga.download.activity;

import cn.elvetro.manga.logic.MangaInfo2;

import java.util.Comparator;

class ChapterOrderComparator implements Comparator {
    ChapterOrderComparator(ActivityPlaceChapterOrder activityPlaceChapterOrder) {
    }

    @Override // java.util.Comparator
    public int compare(Object obj, Object obj2) {
        return ((MangaInfo2.ChapterLink) obj).chapterId - ((MangaInfo2.ChapterLink) obj2).chapterId;
    }
}
