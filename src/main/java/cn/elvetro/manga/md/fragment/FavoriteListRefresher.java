/*
 * Runnable that passes its captured list to the favorite fragment adapter's removeMangaIds,
 * reaching the fragment through the listener's owner field.
 */
package cn.elvetro.manga.md.fragment;

import java.util.List;

public final class FavoriteListRefresher implements Runnable {
    public final FragmentFavorite.FavoriteListener owner;
    public final List items;

    public FavoriteListRefresher(FragmentFavorite.FavoriteListener owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void run() {
        owner.owner.adapter.removeMangaIds(items);
    }
}
