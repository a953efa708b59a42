package cn.elvetro.manga.ui;

/**
 * Shows on the detail grid, on the UI thread, that the service is working on a chapter.
 */
class ChapterProgressRunnable implements Runnable {
    final ActivityDetail2 activity;
    final int chapterId;

    ChapterProgressRunnable(ActivityDetail2 activity, int chapterId) {
        this.activity = activity;
        this.chapterId = chapterId;
    }

    @Override
    public void run() {
        if (activity.gridView != null) {
            activity.gridView.updateChapterState(chapterId, 1, 0, 0);
        }
    }
}
