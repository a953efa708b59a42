package cn.elvetro.manga.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands decoded pages to the page view on the UI thread.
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
            LoadResult ret = (LoadResult) msg.obj;
            view.onPageImageDecoded(ret.page, ret.size, ret.bitmap, ret.rect);
        }
    }
}
