package cn.elvetro.manga.logic;

import android.content.Context;

import app.badge.BadgeCounter;

/**
 * The "new" badge of the more page: the notifications BadgeCounter counts.
 */
public class BadgeManager {
    private static BadgeManager instance = new BadgeManager();

    public static BadgeManager getInstance() {
        return instance;
    }

    public boolean hasNew(Context context) {
        return BadgeCounter.getInstance().getNotifyCount() > 0;
    }

    public int getNewCount() {
        return BadgeCounter.getInstance().getNotifyCount();
    }

    public void clearNew() {
        BadgeCounter.getInstance().clearNotifyCount();
    }
}
