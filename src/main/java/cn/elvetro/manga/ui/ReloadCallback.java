package cn.elvetro.manga.ui;

import android.view.View;

import cn.elvetro.manga.service.BookListCallback;

/**
 * Fills the download list screen from the service's stored tasks: one item per manga, with the
 * highest status of its chapters and their progress.
 */
class ReloadCallback implements BookListCallback {
    final ActivityDownload activity;

    ReloadCallback(ActivityDownload activity) {
        this.activity = activity;
    }

    @Override
    public void onBook(int bookId, int chapterId, int downloaded, int total, String bookName,
            String chapterName, int status, int fileSize) {
        DownloadItem item = null;
        for (Object object : activity.items) {
            if (((DownloadItem) object).mangaId == bookId) {
                item = (DownloadItem) object;
            }
        }
        if (item == null) {
            item = new DownloadItem(activity, bookId, bookName, status);
            activity.items.add(item);
        } else if (status > item.status) {
            item.setStatus(status);
        }
        item.setProgress(item.downloaded + downloaded, item.total + total);
    }

    @Override
    public void onFinish() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.adapter == null) {
                    return;
                }
                activity.adapter.notifyDataSetChanged();
                if (activity.emptyView != null) {
                    activity.emptyView.setVisibility(activity.items.isEmpty() ? View.VISIBLE : View.GONE);
                }
                activity.refreshButtons();
            }
        });
    }
}
