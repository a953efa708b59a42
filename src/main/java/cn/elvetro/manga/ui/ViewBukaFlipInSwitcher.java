/*
 * A page view inside the image switcher that shows one page in flip mode, or a loading number or
 * "no chapter" message in its place. initViews finds the child views and resets them to hidden.
 * The switcher then chooses what is visible through showLoading, showImage, showNoChapter and
 * reset. The image view's position flag is exposed so callers can read it and set it. This view
 * never reports edge scrolling.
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

import cn.elvetro.common.widget.BukaImageView_FlipMode;

public class ViewBukaFlipInSwitcher extends BukaSubViewInSwitcherImpl {
	
	private BukaImageView_FlipMode flipImageView;
	
	private LinearLayout layout;
	private TextView numberText;
	private TextView messageText;

	
	public ViewBukaFlipInSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public Bitmap getBitmap() {
		if (flipImageView != null) {
			// The cast assumes the image view only holds a BitmapDrawable.
			BitmapDrawable drawable = (BitmapDrawable) flipImageView.getDrawable();
			if (drawable != null) {
				return drawable.getBitmap();
			}
		}
		return null;
	}
	
	public int getImagePosFlag() {
		// Returns -1 when the image view is missing, otherwise the flag the flip image view holds.
		return flipImageView != null ? flipImageView.getPosFlag() : -1;
	}

	@Override
	public Rect getImageRect() {
		return flipImageView != null ? flipImageView.getImageRect() : null;
	}
	
	@Override
	public void initViews() {
		// Until this runs, the null-checked methods do nothing, while showLoading and
		// showNoChapter would fail on the null text views.
		flipImageView = (BukaImageView_FlipMode)findViewById(R.id.image);
		
		layout = (LinearLayout)findViewById(R.id.layout_loading);
		numberText = (TextView)findViewById(R.id.number);
		messageText = (TextView)findViewById(R.id.message);
		
		reset();
	}

	@Override
	public boolean isImageVisible() {
		return flipImageView != null && flipImageView.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void reset() {
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}
		if (numberText != null) {
			numberText.setVisibility(View.GONE);
		}
		if (messageText != null) {
			messageText.setVisibility(View.GONE);
		}
		if (flipImageView != null) {
			flipImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showImage(Bitmap bitmap, Rect imageBoundsOffset) {
		if (flipImageView != null) {
			// The bounds offset is not used in flip mode.
			flipImageView.setImageBitmap(bitmap);
			
			layout.setVisibility(View.GONE);
			flipImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showNoChapter(boolean prev) {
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
		// Negative chapter indexes hide the number view; the text is set in both cases.
		numberText.setVisibility(chapterIndex >= 0? View.VISIBLE : View.GONE);
		layout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean scrollToBottomEdge() {
		// Always false, so the switcher never scrolls within a flip-mode page.
		return false;
	}
	
	@Override
	public boolean scrollToTopEdge() {
		return false;
	}
	
	@Override
	public void setDoubleTapToEnlarge(boolean b) {
		if (flipImageView != null) {
			flipImageView.setDoubleTapToEnlarge(b);
		}
	}
	
	/**
	 * Does nothing if initViews has not found the image view yet.
	 */
	public void setImagePosFlag(int flag) {
		if (flipImageView != null) {
			flipImageView.setPosFlag(flag);
		}
	}
}
