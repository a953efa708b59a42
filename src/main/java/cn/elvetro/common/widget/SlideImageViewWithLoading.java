/*
 * Adds one extra page on each side of the real range and draws it as a "loading ..." or "not any
 * more!" box. setRange widens the range by one each way, setSource places the LoadingHelper
 * between the view and the real source, and type 2 results for an edge page set leftLoading or
 * rightLoading. onPageChanged records a hit on the start (1) or end (2), and with updateLoading
 * calls onLoadingChanged when a flagged edge is reached.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class SlideImageViewWithLoading extends SlideImageView implements PageListener {
	protected LoadingHelper loader = new LoadingHelper(this);
	
	protected boolean rightLoading = false;
	protected boolean leftLoading = false;
	
	protected int loadingState = 0;
	
	public SlideImageViewWithLoading(Context context) {
		super(context);
	}

	public SlideImageViewWithLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideImageViewWithLoading(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Fires at once if the view already rests at the edge that was just flagged.
	 */
	private void updateLoading(boolean rightAvailable) {
		if (rightAvailable && loadingState == 2) {
			onLoadingChanged(true);
		}
		else if (!rightAvailable && loadingState == 1) {
			onLoadingChanged(false);
		}
	}
	
	@Override
	public void release() {
		super.release();
		loader.setSource(null);
		rightLoading = leftLoading = false;
	}
	
	@Override
	public final void onPageLoaded(int type, int page, Object tag, Bitmap bmp, Rect rect, int effect) {
		if (type == 2) {
			if (page == getMinPage()) {
				leftLoading = true;
				updateLoading(false);
			}
			else if (page == getMaxPage()) {
				rightLoading = true;
				updateLoading(true);
			}
		}
		
		// Edge pages never reach the bitmap cache; they are only repainted.
		if (page == getMinPage() || page == getMaxPage()) postInvalidate();
		else super.onPageLoaded(type, page, tag, bmp, rect, effect);
	}
	
	@Override
	protected void drawPlaceholder(Canvas canvas, int page, Rect rect, Paint paint) {
		if (rect == null || rect.width() == 0) return;
		// Other missing pages get no box and leave the black background showing.
		if (page != getMinPage() && page != getMaxPage()) return;
		
		boolean loaded = false;
		if (page == getMinPage())
			loaded = (loaded || leftLoading);
		if (page == getMaxPage()) 
			loaded = (loaded || rightLoading);
		
		String text = "";
		if (page == getMinPage() || page == getMaxPage()) {
			if (loaded) text = "not any more!";
			else text = "loading ...";
		}
		paint.setColor(Color.WHITE);
		canvas.drawRect(rect, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
		paint.setTextSize(rect.height() / 4);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvas.drawText(text, rect.left + rect.width() / 2, rect.top + rect.height() / 2, paint);
	}
	
	@Override
	public void setSource(PageSource source) {
		// The view reads pages through the loader, which wraps the given source.
		super.setSource(loader);
		loader.setSource(source);
	}
	
	@Override
	public final boolean setRange(int currentPage, int maxPage) {
		// A changed first real page clears the left flag, otherwise a changed last page clears the
		// right one: stored -1..11 with setRange(0, 15) keeps left, clears right and stores
		// -1..16.
		if (currentPage != getMinPage() + 1) 
			leftLoading = false;
		else if (maxPage != getMaxPage() - 1)
			rightLoading = false;

		return super.setRange(currentPage - 1, maxPage + 1);
	}
	
	@Override
	protected void onPageChanged(int reason) {
		// Fires only on arriving at a flagged edge, not on every later clamp that rests there.
		if (reason == 1 && leftLoading && loadingState != 1)
			onLoadingChanged(false);
		else if (reason == 2 && rightLoading && loadingState != 2)
			onLoadingChanged(true);
		
		loadingState = reason;
	}
	
	@Override
	public final boolean applyRange(int currentPage, int maxPage) {
		return super.applyRange(currentPage, maxPage);
	}

	protected void onLoadingChanged(boolean right) {
	}
}
