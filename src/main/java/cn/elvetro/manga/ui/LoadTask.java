package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.ChapterOrderLoader;
import cn.elvetro.manga.logic.MangaInfo2;

/**
 * Loads the manga of the detail screen (ActivityDetail2): title and author go to the screen,
 * and the download service is bound once the manga is known; a failure leaves a retry in the
 * status box.
 */
class LoadTask implements ChapterOrderLoader.ChapterOrderListener {
    final ActivityDetail2 activity;
    ChapterOrderLoader runningTask;

    LoadTask(ActivityDetail2 activity) {
        this.activity = activity;
    }

    void load() {
        if (runningTask != null) {
            runningTask.cancel(true);
        }
        runningTask = new ChapterOrderLoader(activity.mangaId, this);
        runningTask.executeOnThreadPool(new Void[0]);
    }

    @Override
    public void onLoadStart() {
        activity.statusBox.showLoading();
    }

    @Override
    public void onOrderUpdate(MangaInfo2 info, boolean fromServer) {
        show(info);
    }

    @Override
    public void onOrderLoaded(MangaInfo2 info, boolean fromServer) {
        runningTask = null;
        if (info == null) {
            activity.statusBox.showErrorWithRetry(R.string.main_load_failed, R.string.ui_load_no_network, 0);
            return;
        }
        show(info);
    }

    private void show(MangaInfo2 info) {
        if (info == null) {
            return;
        }
        activity.statusBox.hideBox();
        activity.mangaTitle = info.name;
        activity.authorText.setText(info.author);
        if (activity.serviceConnection == null) {
            ActivityDetail2.connectService(activity);
        }
    }
}
