package cn.elvetro.common.widget;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * What a PageSource handed back for a page, carried to the UI thread.
 */
class LoadedPage {
	int type;
	int page;
	Object tag;
	Bitmap bitmap;
	Rect rect;
}
