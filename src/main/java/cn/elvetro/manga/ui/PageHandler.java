package cn.elvetro.manga.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * The reader's main-thread handler: page loads are answered through it, and the sleep check
 * runs on it.
 */
class PageHandler extends Handler {
	final ActivityViewPicture picture;

	PageHandler(ActivityViewPicture picture) {
		super(Looper.getMainLooper());
		this.picture = picture;
	}
}
