/*
 * A page view inside the image switcher that shows one page in a special-area image view, with a
 * loading number or "no chapter" message in its place. initViews finds the child views, switches
 * to a light background for the formal build and hides everything. The switcher then calls
 * showLoading, showImage, showNoChapter and reset. Here showImage also passes a bounds offset to
 * the image view, and getImageBoundsOffset, isZoomed and the gesture target read state back from
 * it. Edge scrolling is not supported, and the control type and parameter are fixed values.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.common.widget.BukaImageSwitcher;
import cn.elvetro.common.widget.BukaImageView_SpecArea;
import cn.elvetro.manga.logic.VersionType;

public class ViewBukaImageInSwitcher extends BukaSubViewInSwitcherImpl {
	
	private BukaImageView_SpecArea specImageView;
	
	private LinearLayout layout;
	private TextView numberText;
	private TextView messageText;

	
	public ViewBukaImageInSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public Bitmap getBitmap() {
		if (specImageView != null) {
			// Assumes any drawable on the image view is a BitmapDrawable.
			BitmapDrawable drawable = (BitmapDrawable) specImageView.getDrawable();
			if (drawable != null) {
				return drawable.getBitmap();
			}
		}
		return null;
	}
	
	@Override
	public BukaImageSwitcher.GestureTarget getChildImageOperateEvent() {
		return specImageView;
	}
	
	public Rect getImageBoundsOffset() {
		Rect bounds = null;
		// The offset is only read while the image is visible, so it is null while loading, before
		// an image is shown or after reset.
		if (isImageVisible()) {
			bounds = specImageView.getImageBoundsOffset();
		}
		return bounds;
	}	
	
	@Override
	public Rect getImageRect() {
		return specImageView != null ? specImageView.getImageRect() : null;
	}
	
	@Override
	public void initViews() {
		specImageView = (BukaImageView_SpecArea)findViewById(R.id.image);
		
		layout = (LinearLayout)findViewById(R.id.layout_loading);
		numberText = (TextView)findViewById(R.id.number);
		messageText = (TextView)findViewById(R.id.message);
		
		// The formal build puts a light background on both this view and the image view.
		if (VersionType.isFormalVersion()) {
			setBackgroundResource(android.R.color.background_light);
			specImageView.setBackgroundResource(android.R.color.background_light);
		}
		
		reset();
	}

	@Override
	public boolean isImageVisible() {
		return specImageView != null && specImageView.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void reset() {
		// Clearing the tag drops any page data a caller stored on this view, so a reused view
		// starts empty.
		setTag(null);
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}
		if (numberText != null) {
			numberText.setVisibility(View.GONE);
		}
		if (messageText != null) {
			messageText.setVisibility(View.GONE);
		}
		if (specImageView != null) {
			specImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showImage(Bitmap bitmap, Rect imageBoundsOffset) {
		if (specImageView != null) {
			specImageView.setImageBitmap(bitmap);
			// Passes the bounds offset so the image view can place the page to fit.
			specImageView.setFitImagePosition(imageBoundsOffset);
			
			layout.setVisibility(View.GONE);
			specImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showNoChapter(boolean prev) {
		// prev selects the previous-chapter message; otherwise the message is for the next
		// chapter.
		String text = getContext().getString(prev ? R.string.no_pre_chapter : R.string.no_next_chapter);
		if (text != null) {
			layout.setVisibility(View.GONE);
			messageText.setText(text);
			messageText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showLoading(int chapterIndex) {
		messageText.setVisibility(View.GONE);
		numberText.setText(Integer.toString(chapterIndex));
		// A negative chapter index keeps the number hidden, so the loading panel shows alone.
		numberText.setVisibility(chapterIndex >= 0? View.VISIBLE : View.GONE);
		layout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean scrollToBottomEdge() {
		// Returns false in both directions, so the switcher does not scroll this view to an edge.
		return false;
	}
	
	@Override
	public boolean scrollToTopEdge() {
		return false;
	}
	
	public boolean isZoomed() {
		return specImageView != null ? specImageView.isZoomed() : false;
	}
	
	@Override
	public void setDoubleTapToEnlarge(boolean b) {
		if (specImageView != null) {
			specImageView.setDoubleTapToEnlarge(b);
		}
	}
	
	/**
	 * Always returns type 0; getImageCtrlParam always returns null.
	 */
	public int getImageCtrlType() {
		return 0;
	}
	
	public String getImageCtrlParam() {
		return null;
	}
}
