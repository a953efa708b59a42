package cn.elvetro.common.widget;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Receives what a PageSource loads for a slide view.
 */
public interface PageListener {
	/**
	 * type 2: there is no page beyond page in that direction.
	 */
	void onPageLoaded(int type, int page, Object tag, Bitmap bmp, Rect rect, int effect);

	/**
	 * The source found the pages from first to last; false when the view keeps its range.
	 */
	boolean applyRange(int first, int last);
}
