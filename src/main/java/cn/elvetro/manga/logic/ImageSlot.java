/*
 * Placed image item with position, tag and bounds, drawing either a bitmap or a view.
 */
package cn.elvetro.manga.logic;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageSlot {

	public int top;

	public int left;

	public String tag;

	// 0: the slot shows a bitmap, 1: the slot shows a view
	public int state = 0;

	public Bitmap bitmap;

	public Rect bounds;
	
	public View view;
	
	/**
	 * True only when bounds is set and the bitmap or view matching state is non-null; any other
	 * state is never ready.
	 */
	public static boolean isReady(ImageSlot image) {
		boolean result = false;

		if (image != null && image.bounds != null) {
			if (image.state == 0) {
				result = image.bitmap != null;
			}
			else if (image.state == 1){
				result = image.view != null;
			}
		}

		return result;
	}

}
