package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.AppItem;

/**
 * Shows the downloaded size of one app file on its row; runs on the UI thread.
 */
class DownloadUpdateTask implements Runnable {
    final ActivityRelatedRecom activity;
    final String fileName;
    final int progress;
    final int max;

    DownloadUpdateTask(ActivityRelatedRecom activity, String fileName, int progress, int max) {
        this.activity = activity;
        this.fileName = fileName;
        this.progress = progress;
        this.max = max;
    }

    @Override
    public void run() {
        if (activity.appItems == null) {
            return;
        }
        for (int i = 0; i < activity.appItems.size(); i++) {
            AppItem appItem = (AppItem) activity.appItems.get(i);
            if (appItem.fileName.equals(fileName)) {
                appItem.downloadedSize = progress;
                appItem.size = max;
                activity.updateAppView((AppViewHolder) activity.appViewHolders.get(i), appItem);
                return;
            }
        }
    }
}
