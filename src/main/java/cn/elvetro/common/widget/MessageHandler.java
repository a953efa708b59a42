package cn.elvetro.common.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands loaded pages to the slide view on the UI thread.
 */
class MessageHandler extends Handler {
	final SlideImageView view;

	MessageHandler(SlideImageView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			LoadedPage loaded = (LoadedPage) msg.obj;
			SlideImageView.onBitmapLoaded(view, loaded.page, loaded.tag, loaded.bitmap, loaded.rect);
		}
	}
}
