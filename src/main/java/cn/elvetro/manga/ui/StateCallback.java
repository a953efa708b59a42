package cn.elvetro.manga.ui;

import cn.elvetro.manga.service.BookListCallback;

/**
 * Receives the download tasks of the manga on the detail screen and shows each chapter's state
 * on the chapter grid.
 */
class StateCallback implements BookListCallback {
    final ActivityDetail2 activity;

    StateCallback(ActivityDetail2 activity) {
        this.activity = activity;
    }

    @Override
    public void onBook(int bookId, final int chapterId, final int downloaded, final int total, String bookName,
            String chapterName, final int status, int fileSize) {
        if (bookId != activity.mangaId) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.gridView != null) {
                    activity.gridView.updateChapterState(chapterId, status, downloaded, total);
                }
            }
        });
    }

    @Override
    public void onFinish() {
    }
}
