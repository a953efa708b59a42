/*
 * Deferred task that either reloads favorites or only stops the refresh indicator, depending on
 * whether the listener's owning fragment has items when the task runs.
 */
package cn.elvetro.manga.md.fragment;

public final class FavoriteLoadRunnable implements Runnable {
    public final FragmentFavorite.FavoriteListener listener;
    public final boolean refresh;

    public FavoriteLoadRunnable(FragmentFavorite.FavoriteListener listener, boolean refresh) {
        this.listener = listener;
        this.refresh = refresh;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FragmentFavorite.FavoriteListener favoriteListener = this.listener;
        boolean refresh = this.refresh;
        // With no items there is nothing to reload, so only the refreshing state is cleared;
        // otherwise the stored refresh flag is passed to loadFavorites.
        if (favoriteListener.owner.hasItems()) {
            favoriteListener.owner.loadFavorites(refresh, true);
        } else {
            favoriteListener.owner.setRefreshing(false);
        }
    }
}
