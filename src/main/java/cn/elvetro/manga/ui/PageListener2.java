package cn.elvetro.manga.ui;

import android.view.MotionEvent;

/**
 * What the local reader's gallery tells its reader: a page is shown, the page index changed,
 * and touches the reader may take first.
 */
public interface PageListener2 {
	void onPageDisplayed();

	void onPageIndexChanged(int index);

	boolean handleTouch(MotionEvent event);
}
