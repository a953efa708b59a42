package cn.elvetro.manga.ui;

import app.cache.PageLoadController;

import cn.elvetro.manga.logic.ImageSlot;
import cn.elvetro.manga.logic.TaskCallback;

/**
 * Posted when the reader shows the last page of a chapter: flags the pages after it for
 * prefetching, which loads the next chapter's index and first pages, and hands the page range
 * that this widens to the current reader view.
 */
class PreloadRunnable implements Runnable, TaskCallback {
    final ActivityBukaReader reader;
    final int index;

    PreloadRunnable(ActivityBukaReader reader, int index) {
        this.reader = reader;
        this.index = index;
    }

    @Override
    public void run() {
        PageLoadController loader = reader.imageLoader;
        // The reader may have been destroyed before this ran.
        if (loader == null) {
            return;
        }

        loader.setFlag(index + 1, true, 5, this);
    }

    @Override
    public void onProgress(final int start, final int end) {
        // Called on the loader's thread; the view is only touched on the UI thread.
        reader.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (reader.readerView != null) {
                    reader.readerView.getCurrentReaderView().setPageRange(start, end);
                }
            }
        });
    }

    @Override
    public void onResult(int requestType, int errorCode, Object result, ImageSlot imgData, int nImgProgress) {
        // prefetching reports no results
    }
}
