package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Runs the option picked for a manga on the download list screen.
 */
class OptionClickListener implements DialogInterface.OnClickListener {
    final ActivityDownload activity;
    final DownloadOptions options;

    OptionClickListener(ActivityDownload activity, DownloadOptions options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadItem item = null;
        for (Object object : activity.items) {
            if (((DownloadItem) object).mangaId == options.mangaId) {
                item = (DownloadItem) object;
            }
        }
        if (item == null) {
            return;
        }
        switch (options.actions[which]) {
        case 0: {
            // reorder and manage the chapters
            Intent intent = new Intent(activity, ActivityDownloadManager.class);
            intent.putExtra("downLoadMarMangaId", item.mangaId);
            intent.putExtra("downLoadMarMangaTitle", item.title);
            intent.putExtra("refer", 0);
            activity.startActivityForResult(intent, 0);
            break;
        }
        case 1:
            activity.startDownload(item);
            break;
        case 2:
            if (activity.downloadService != null) {
                activity.downloadService.retryAll(item.mangaId);
                activity.reload();
            }
            break;
        case 3:
            // new chapters are picked on the manga's detail screen
            ActivityDetail.start(activity, item.mangaId, 0, "");
            break;
        default:
            break;
        }
    }
}
