package cn.elvetro.common.widget;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A loaded page and the part of its bitmap that is drawn.
 */
class CachedPage {
	Bitmap bitmap;
	Rect rect;
}
