/*
 * A page view inside the image switcher that shows one page in clip mode, or a loading number or
 * "no chapter" message in its place. initViews finds the child views and hides them all. After
 * that the switcher drives the view through showLoading, showImage, showNoChapter and reset, which
 * toggle which child is visible. Image queries, edge scrolling and gesture handling are passed to
 * the clip-mode image view.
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
import cn.elvetro.common.widget.BukaImageView_ClipMode;

public class ViewBukaClipInSwitcher extends BukaSubViewInSwitcherImpl {
	
	private BukaImageView_ClipMode clipImageView;
	
	private LinearLayout layout;
	private TextView numberText;
	private TextView messageText;

	
	public ViewBukaClipInSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public Bitmap getBitmap() {
		if (clipImageView != null) {
			// The cast assumes any drawable on the image view is a BitmapDrawable.
			BitmapDrawable drawable = (BitmapDrawable) clipImageView.getDrawable();
			if (drawable != null) {
				return drawable.getBitmap();
			}
		}
		return null;
	}

	@Override
	public BukaImageSwitcher.GestureTarget getChildImageOperateEvent() {
		return clipImageView;
	}
	
	@Override
	public Rect getImageRect() {
		return clipImageView != null ? clipImageView.getImageRect() : null;
	}
	
	@Override
	public void initViews() {
		// Must run before the show methods, because those dereference layout and the text views
		// without null checks.
		clipImageView = (BukaImageView_ClipMode)findViewById(R.id.image);
		
		layout = (LinearLayout)findViewById(R.id.layout_loading);
		numberText = (TextView)findViewById(R.id.number);
		messageText = (TextView)findViewById(R.id.message);
		
		reset();
	}

	@Override
	public boolean isImageVisible() {
		return clipImageView != null && clipImageView.getVisibility() == View.VISIBLE;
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
		if (clipImageView != null) {
			clipImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showImage(Bitmap bitmap, Rect imageBoundsOffset) {
		// The bounds offset is ignored in clip mode.
		if (clipImageView != null) {
			clipImageView.setImageBitmap(bitmap);
			
			// Hides the loading panel so the image replaces it.
			layout.setVisibility(View.GONE);
			clipImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showNoChapter(boolean prev) {
		// prev picks the "no previous chapter" text; otherwise the text says there is no next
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
		// A negative index hides the number, so -1 shows only the loading panel; the text is still
		// set either way.
		numberText.setVisibility(chapterIndex >= 0? View.VISIBLE : View.GONE);
		layout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean scrollToBottomEdge() {
		// Delegated so the switcher can scroll a tall clipped page; this is false while there is
		// no image view.
		return clipImageView != null ? clipImageView.scrollToBottomEdge() : false;
	}
	
	@Override
	public boolean scrollToTopEdge() {
		return clipImageView != null ? clipImageView.scrollToTopEdge() : false;
	}
	
	@Override
	public void setDoubleTapToEnlarge(boolean b) {
		if (clipImageView != null) {
			clipImageView.setDoubleTapToEnlarge(b);
		}
	}
}
