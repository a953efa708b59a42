/*
 * A zooming page gallery for reading where page p sits at gallery position 1073741823 + p - 1.
 * PageLoader delivers decoded pages to onPageLoaded, which finds that page's loading and image
 * views by their "prog" and "pic" tags and either shows the image or a message. canGoNext and
 * canGoPrevious, set from load results and from onPageChanged, gate initGestures, goPrevious and
 * horizontal scrolling in onScroll. releaseGallery sets the loader to null, after which setPage,
 * setPath and resetLoader do nothing.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

import cn.elvetro.manga.reader.PageLoadCallback;
import cn.elvetro.manga.reader.PageLoader;
import cn.elvetro.manga.reader.PageResult;

public class ViewLocalReaderGallery extends ZoomGallery implements PageLoadCallback {
	PageLoader pageLoader = new PageLoader();
	private PageAdapter adapter = new PageAdapter(this);
	Map pageViews = new HashMap();
	private PageListener2 listener = null;
	protected ZoomImageView currentImage = null;
	private boolean canGoNext = false;
	private boolean canGoPrevious = false;
	
	boolean rightToLeft = true;
	int centerPosition = 1073741823;
	
	public ViewLocalReaderGallery(Context context, AttributeSet attriselset) {
		super(context, attriselset);
	}

	public ViewLocalReaderGallery(Context context, AttributeSet attributeset, int defStyle) {
		super(context, attributeset, defStyle);
	}

	final void notifyPageDisplayed() {
		if (listener != null)
			listener.onPageDisplayed();
	}

	public final void initGestures() {
		// Moves forward by one position only when canGoNext is set, the counterpart of goPrevious.
		if (canGoNext)
			setSelection(getSelectedItemPosition() + 1);
	}

	public final void setPage(int page) {
		if (pageLoader == null)
			return;
		
		// Cancels pending loads before starting from the new page; the adapter is attached only on
		// first use.
		pageLoader.cancel();
		
		pageLoader.start(page);
		
		if (getAdapter() == null)
			setAdapter(adapter);
		// Example: page 1 selects position 1073741823 and page 5 selects 1073741827.
		setSelection(1073741823 + page - 1);
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onPageLoaded(int errCode, int page, int jump, Bitmap bitmap) {
		// Both lookups return null when that page's row is not attached, and then the result
		// leaves no visible trace.
		final ViewLoading loading = (ViewLoading)findViewWithTag(String.format("prog%d", page));
		// Code 2 shows a message and allows movement in only one direction; the message and the
		// allowed direction both depend on whether page is below 1073741823.
		if (2 == errCode) {
			if (loading != null) {
				final String message = getContext().getString(page < 1073741823 ? 2131296561 : 2131296560);
				loading.showMessage(message);
				if (page < 1073741823) {
					canGoPrevious = false;
					canGoNext = true;
				} else {
					canGoPrevious = true;
					canGoNext = false;
				}
			}
		} else if (1 == errCode || bitmap == null) {
			if (loading != null) {
				final String message = getContext().getString(2131296461);
				canGoPrevious = true;
				canGoNext = true;
				loading.showMessage(message);
			}
		} else {
			final ZoomImageView v = (ZoomImageView)findViewWithTag(String.format("pic%d", page));
			if (v != null) {
				canGoPrevious = true;
				canGoNext = true;
				// Only a still-disabled image view is filled, so a repeated result for a page
				// already shown does not reset its zoom or notify again.
				if (!v.isEnabled()) {
					if (loading != null)
						loading.hideAll();
						
					v.setEnabled(true);
					v.setImageBitmap(bitmap);
					v.fitImage();
						
					if (pageLoader != null)
						pageLoader.preload(rightToLeft ? (page + 1) : (page - 1), jump);
						
					if (listener != null)
						listener.onPageIndexChanged(jump);
						
					notifyPageDisplayed();
				}
			}
		}
	}
	
	public final void setListeners(PageListener2 listener, PageDecoder decoder) {
		pageLoader.init(decoder, this);
		this.listener = listener;
	}

	public final void setPath(final String path) {
		if (pageLoader != null)
			pageLoader.setPath(path);
	}

	@Override
	protected final boolean consumeTouch(MotionEvent event) {
		if (listener != null) {
			return listener.handleTouch(event);
		} else {
			return super.consumeTouch(event);
		}
	}

	public final void goPrevious() {
		if (canGoPrevious)
			setSelection(getSelectedItemPosition() - 1);
	}

	@Override
	protected final void onPageChanged(int pos) {
		// A missing loader or page result blocks both directions. Status 2 blocks only the side
		// chosen by comparing pos with 1073741823, and any other status reports the page index;
		// the parent is called after the flags are set.
		if (pageLoader == null) {
			canGoNext = false;
			canGoPrevious = false;
		} else {
			PageResult result = pageLoader.getPage(pos);
			if (result == null) {
				canGoNext = false;
				canGoPrevious = false;
			} else {
				canGoNext = true;
				canGoPrevious = true;
				
    			if (result.status == 2) {
    				if (pos < 1073741823)
    					canGoPrevious = false;
    				else
    					canGoNext = false;
    			} else if (listener != null) {
    				listener.onPageIndexChanged(result.index);
    			}
			}
		}
		
		super.onPageChanged(pos);
	}

	public final void releaseGallery() {
		// Detaches the adapter before releasing the loader, then drops the listener.
		setAdapter(null);
		if (pageLoader != null) {
			pageLoader.release();
			pageLoader = null;
		}
		listener = null;
	}
	
	public final void resetLoader() {
		if (pageLoader != null)
			pageLoader.cancel();
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		//capture horizontal paging when move toward left but not able to go next
		if (distanceX > 0) {
			if (!canGoNext)
				return true;
		} else {
			// A distanceX of 0 or less takes this branch, so movement toward the previous page is
			// swallowed while canGoPrevious is false.
			if (!canGoPrevious)
				return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
