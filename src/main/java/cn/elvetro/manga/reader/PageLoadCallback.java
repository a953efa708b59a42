package cn.elvetro.manga.reader;

import android.graphics.Bitmap;

/**
 * Receives the pages a PageLoader loads.
 */
public interface PageLoadCallback {
	/**
	 * errCode 0: bitmap holds the page; 2: there is no page there; other values are errors.
	 * page is the key of the request (a gallery position or a request number), jump the index
	 * of the page that was loaded.
	 */
	void onPageLoaded(int errCode, int page, int jump, Bitmap bitmap);
}
