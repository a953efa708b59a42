/*
 * Checks the SD card state on the main screen once the offline chapter check reports a result or
 * finishes.
 */
package cn.elvetro.manga.download.activity;

import cn.elvetro.manga.logic.OfflineChapterChecker;

class MainStateCallback implements OfflineChapterChecker.CheckListener {
    final ActivityMain main;
    MainStateCallback(ActivityMain activityMain) {
        this.main = activityMain;
    }

    @Override // cn.elvetro.manga.logic.OfflineChapterChecker.CheckListener
    public void onCheckResult(boolean updateChapter) {
        ActivityMain.checkAndroid44SdCard(this.main);
    }

    @Override // cn.elvetro.manga.logic.OfflineChapterChecker.CheckListener
    public void onDone() {
        ActivityMain.checkAndroid44SdCard(this.main);
    }
}
