/*
 * Both the check result, whatever its value, and the done signal start the main activity's sdcard
 * data migration.
 */
package cn.elvetro.manga.ui.hd;

import cn.elvetro.manga.logic.OfflineChapterChecker;

class MainLoginCallback implements OfflineChapterChecker.CheckListener {
    final HDActivityMain main;

    MainLoginCallback(HDActivityMain main) {
        this.main = main;
    }

    @Override
    public void onCheckResult(boolean zero) {
        HDActivityMain.migrateSdcardData(this.main);
    }

    @Override
    public void onDone() {
        HDActivityMain.migrateSdcardData(this.main);
    }
}
