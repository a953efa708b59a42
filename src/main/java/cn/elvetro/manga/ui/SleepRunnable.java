package cn.elvetro.manga.ui;

import android.os.SystemClock;

/**
 * Lets the screen sleep again when no page was selected for five minutes.
 */
class SleepRunnable implements Runnable {
	final ActivityViewPicture picture;
	int lastActiveTime = 0;

	SleepRunnable(ActivityViewPicture picture) {
		this.picture = picture;
	}

	@Override
	public void run() {
		if (picture.wakeLock == null || !picture.wakeLock.isHeld())
			return;
		int idle = (int) SystemClock.elapsedRealtime() - lastActiveTime;
		if (idle >= 5 * 60 * 1000) {
			picture.wakeLock.release();
		} else {
			picture.handler.postDelayed(this, 5 * 60 * 1000L - idle);
		}
	}
}
