package cn.elvetro.manga.ui;

/**
 * Shows on the detail grid, on the UI thread, that a chapter's pictures are all there.
 */
class ChapterReadyRunnable implements Runnable {
    final ActivityDetail2 activity;
    final int jpgCount;
    final int chapterId;

    ChapterReadyRunnable(ActivityDetail2 activity, int jpgCount, int chapterId) {
        this.activity = activity;
        this.jpgCount = jpgCount;
        this.chapterId = chapterId;
    }

    @Override
    public void run() {
        if (activity.gridView != null) {
            activity.gridView.updateChapterState(chapterId, 2, jpgCount, jpgCount);
        }
    }
}
