/*
 * Deferred task that calls loadOrSync on the given favorites fragment with both flags false when
 * it runs.
 */
package cn.elvetro.manga.md.fragment;

public final class FavoriteRefreshRunnable implements Runnable {
    public final FragmentFavorite fragment;

    public FavoriteRefreshRunnable(FragmentFavorite fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.fragment.loadOrSync(false, false);
    }
}
