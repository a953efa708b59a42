package cn.elvetro.manga.md.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.elvetro.manga.ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumberLayoutTest {

	@Test
	public void numberAboveANewMaximumComesDownToIt() {
		// 5 tickets picked, then a style that allows 3
		NumberLayout layout = new NumberLayout(RuntimeEnvironment.getApplication(), null);
		layout.setDefault(5);
		layout.setMax(3);
		assertEquals(3, layout.getNumber());
		assertEquals("3", ((TextView) layout.findViewById(R.id.num)).getText().toString());
		assertFalse(layout.findViewById(R.id.add).isClickable());
	}
}
