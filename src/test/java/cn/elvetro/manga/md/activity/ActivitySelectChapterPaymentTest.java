package cn.elvetro.manga.md.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.logic.UserPrefs;
import cn.elvetro.manga.ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivitySelectChapterPaymentTest {

	@Test
	public void balanceOfExactlyThePriceOffersAutoPay() {
		// signed in: the screen is for a user's own balance
		UserPrefs.setLoginInfo(RuntimeEnvironment.getApplication(), 10001, "0123456789abcdefghijKLMNOPQRSTUV", 1, "open", "tok1234", 99L,
				"漫画迷小林", "pic", 1, "from", "2000-01-01", "sign", 2, "bg", 1, "vip", 3, 4, 5L, "13800000001");
		UserManager.getInstance().loadUserInfo(RuntimeEnvironment.getApplication());
		Intent chapter = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectChapterPayment.class)
				.putExtra("mid", 102).putExtra("cid", 2).putExtra("price_buka", 300).putExtra("balance", 300)
				.putExtra("support_auto_pay", true);
		ActivitySelectChapterPayment pay = Robolectric.buildActivity(ActivitySelectChapterPayment.class, chapter).setup().get();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.auto_pay_layout).getVisibility());
		pay.findViewById(R.id.ok).performClick();
		assertTrue(shadowOf(pay).getResultIntent().getBooleanExtra("auto_pay", false));
	}
}
