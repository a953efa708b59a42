package cn.elvetro.manga.ui;

import android.graphics.Rect;

import cn.elvetro.common.widget.GestureHandler;

/**
 * Pinch zoom of an image view: the image is scaled around the fingers and kept on screen when
 * the fingers lift.
 */
class ImageViewListener implements GestureHandler.ZoomListener {
	final ImageViewEx view;
	private float focusX;
	private float focusY;

	ImageViewListener(ImageViewEx view) {
		this.view = view;
	}

	@Override
	public boolean onScaleBegin(float x, float y) {
		if (view.srcRect == null)
			return false;
		focusX = x;
		focusY = y;
		ImageViewEx.saveRect(view);
		return true;
	}

	@Override
	public boolean onScale(float factor, float span) {
		Rect rect = view.srcRect;
		view.srcRect = new Rect((int) (focusX - (focusX - rect.left) * factor),
				(int) (focusY - (focusY - rect.top) * factor),
				(int) (focusX + (rect.right - focusX) * factor),
				(int) (focusY + (rect.bottom - focusY) * factor));
		view.invalidate();
		return true;
	}

	@Override
	public void onScaleEnd() {
		ImageViewEx.clampSrcRect(view);
		view.invalidate();
	}
}
