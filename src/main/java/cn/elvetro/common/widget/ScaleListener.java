package cn.elvetro.common.widget;

/**
 * Pinch zoom of a slide view: the pages are scaled around the fingers, never narrower than the
 * view.
 */
class ScaleListener implements GestureHandler.ZoomListener {
	final SlideImageView view;
	private int focusX;
	private int focusY;

	ScaleListener(SlideImageView view) {
		this.view = view;
	}

	@Override
	public boolean onScaleBegin(float x, float y) {
		if (view.locked)
			return false;
		focusX = (int) x;
		focusY = (int) y;
		view.scaling = true;
		view.pendingTap = false;
		return true;
	}

	@Override
	public boolean onScale(float factor, float span) {
		int newWidth = Math.max((int) (view.pageWidth * factor), view.getWidth());
		SlideImageView.zoomTo(view, focusX, focusY, newWidth);
		return true;
	}

	@Override
	public void onScaleEnd() {
		view.scaling = false;
	}
}
