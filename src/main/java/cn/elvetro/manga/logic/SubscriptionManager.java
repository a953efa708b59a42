package cn.elvetro.manga.logic;

import cn.elvetro.manga.ui.BukaApp;

/**
 * Whether a manga is in the favourites (subscribed in the history table); update subscribes it.
 */
public class SubscriptionManager {
    private static SubscriptionManager instance = new SubscriptionManager();

    public static SubscriptionManager getInstance() {
        return instance;
    }

    public boolean isSubscribed(int mangaId) {
        MangaLocalList list = new MangaLocalList();
        if (!list.open(BukaApp.instance)) {
            return false;
        }
        int[] ids = list.getSubscribedIds();
        if (ids != null) {
            for (int id : ids) {
                if (id == mangaId) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean update(int mangaId) {
        MangaLocalList list = new MangaLocalList();
        return list.open(BukaApp.instance) && list.subscribe(mangaId);
    }
}
