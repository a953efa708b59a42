package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A vertical bar of the rating screen, filled from the bottom by progress out of total.
 */
class BarView extends View {
	private final Paint paint = new Paint();
	private int progress;
	private int total;

	BarView(Context context) {
		super(context);
	}

	void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	void setTotal(int total) {
		this.total = total;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (total <= 0) {
			return;
		}
		int height = getHeight() * Math.min(progress, total) / total;
		canvas.drawRect(0, getHeight() - height, getWidth(), getHeight(), paint);
	}
}
