/*
 * Draws a centred row of dark grey half discs hanging from the top edge of the view, sized from a
 * 5 dp radius.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.support2.ScreenUtil;
import ui.ActivityLauncher;

public class ViewQRCodeSeparation extends View {

	private Paint paint = new Paint();
	private RectF rect;

	public ViewQRCodeSeparation(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff1a1a1a);

		rect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int r = ScreenUtil.dpToPx(5.0f, getContext());
		int d = 2 * r;

		// Each disc is d wide with r of gap, so with r = 10 px and a width of 1000 there are (1000
		// - 20) / 30 = 32 discs.
		int spacing = d + r;
		int count = (width - d) / spacing;

		// center the row: (width - count * spacing) / 2
		int x = ActivityLauncher.divideRemaining(count, spacing, width, 2);
		
		for (int i = 0; i < count; ++i) {
			// The rect spans -r to r vertically and the 0 to 180 degree sweep fills the lower
			// half, so only a half disc shows below the top edge; left adds r / 2 to the centring
			// offset.
			rect.left = x + i * spacing + (r / 2);
			rect.top = -r;
			rect.right = rect.left + d;
			rect.bottom = r;

			canvas.drawArc(rect, 0, 180, true, paint);
		}
	}

}
