/*
 * Deferred task for the chapter grid: it passes GONE to the adapter's child-visibility helper,
 * scrolls the grid to its first item and pads its top by the header height.
 */
package cn.elvetro.manga.md.widget;

import android.view.View;

class ChapterGridScrollRunnable implements Runnable {
    final ViewMangaChapterGrid gridView;

    ChapterGridScrollRunnable(ViewMangaChapterGrid gridView) {
        this.gridView = gridView;
    }

    @Override
    public void run() {
        ViewMangaChapterGrid.ChapterGridAdapter.setChildrenVisibility(gridView.adapter, View.GONE);
        gridView.scrollToPosition(0);
        gridView.setPadding(0, gridView.headerHeight, 0, 0);
    }
}
