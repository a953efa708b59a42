package cn.elvetro.manga.md.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DashedLineViewTest {

	@Test
	public void dashesRunToTheEndOfTheLine() {
		DashedLineView line = new DashedLineView(RuntimeEnvironment.getApplication(), null);
		line.setDashWidth(10);
		line.setDashSpace(5);
		line.layout(0, 0, 100, 2);
		final List<Float> ends = new ArrayList<>();
		line.draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				ends.add(right);
			}
		});
		// 100 = 7 dashes of 10 with 6 gaps of 5
		assertEquals(7, ends.size());
		assertEquals(100f, ends.get(6), 0f);
	}
}
