/*
 * Runnable that calls loadOrSync(true, true) on the favorite fragment when run.
 */
package cn.elvetro.manga.md.fragment;

public final class FavoriteReloader implements Runnable {
    public final FragmentFavorite fragment;

    public FavoriteReloader(FragmentFavorite fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.loadOrSync(true, true);
    }
}
