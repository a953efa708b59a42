package cn.elvetro.manga.download.activity;

import cn.elvetro.manga.logic.MangaApi;

/**
 * Runs MangaApi.cancelOrder with the area key, seat and times given at construction, using a new
 * MangaApi each run; the activity argument is not kept.
 */
class SeatAreaRunnable implements Runnable {
    final int areaKey;
    final String seat;
    final int times;

    SeatAreaRunnable(ActivityPickAreaSeat activityPickAreaSeat, int areaKey, String seat, int times) {
        this.areaKey = areaKey;
        this.seat = seat;
        this.times = times;
    }

    @Override // java.lang.Runnable
    public void run() {
        new MangaApi().cancelOrder(this.areaKey, this.seat, this.times);
    }
}
