/*
 * Gallery that moves exactly one item per fling, whatever the fling's speed. It does this by
 * sending a directional key press in place of the default scroll. Finger movement to the right
 * sends KeyEvent.KEYCODE_DPAD_LEFT (21); any other movement sends KEYCODE_DPAD_RIGHT (22).
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ViewTicketGallery extends Gallery {
	public ViewTicketGallery(Context context) {
		super(context);
	}

	public ViewTicketGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewTicketGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Equal x positions count as a leftward fling. Returning true consumes every fling.
		if (e2.getX() > e1.getX()) {
			onKeyDown(21, null);
		} else {
			onKeyDown(22, null);
		}
		return true;
	}
}
