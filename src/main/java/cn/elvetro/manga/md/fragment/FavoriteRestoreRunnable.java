/*
 * Deferred task that gives a captured SparseArray of items to the owning fragment's adapter
 * through addMangas when it runs, not when it is built.
 */
package cn.elvetro.manga.md.fragment;

import android.util.SparseArray;

public final class FavoriteRestoreRunnable implements Runnable {
    public final FragmentFavorite.FavoriteListener listener;
    public final SparseArray items;

    public FavoriteRestoreRunnable(FragmentFavorite.FavoriteListener listener, SparseArray items) {
        this.listener = listener;
        this.items = items;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.listener.owner.adapter.addMangas(this.items);
    }
}
