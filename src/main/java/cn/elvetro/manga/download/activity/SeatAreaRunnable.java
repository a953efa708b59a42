package cn.elvetro.manga.download.activity;

import cn.elvetro.manga.logic.MangaApi;

/**
 * Cancels a seat order with the given area, seat and times. It is a blocking network call, so run
 * it off the main thread.
 */
class SeatAreaRunnable implements Runnable {
    final int areaKey;
    final String seat;
    final int times;

    SeatAreaRunnable(ActivityPickAreaSeat activityPickAreaSeat, int i, String str, int i2) {
        this.areaKey = i;
        this.seat = str;
        this.times = i2;
    }

    @Override // java.lang.Runnable
    public void run() {
        new MangaApi().cancelOrder(this.areaKey, this.seat, this.times);
    }
}
