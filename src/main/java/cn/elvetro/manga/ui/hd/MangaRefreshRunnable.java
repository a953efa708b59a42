/*
 * Runnable that refreshes the user manga view's current tab when it runs.
 */
package cn.elvetro.manga.ui.hd;

class MangaRefreshRunnable implements Runnable {
    final HDViewUserManga manga;

    MangaRefreshRunnable(HDViewUserManga manga) {
        this.manga = manga;
    }

    @Override
    public void run() {
        manga.refreshCurrentTab();
    }
}
