/*
 * Deferred task that hands the favorites fragment's recycler view, reached through the observer's
 * owner, to FileUtil.refreshScrollFix when it runs.
 */
package cn.elvetro.manga.md.fragment;

import app.support2.FileUtil;

public final class FavoriteListRunnable implements Runnable {
    public final FragmentFavorite.FavoriteDataObserver observer;

    public FavoriteListRunnable(FragmentFavorite.FavoriteDataObserver observer) {
        this.observer = observer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FileUtil.refreshScrollFix(this.observer.owner.recyclerView);
    }
}
