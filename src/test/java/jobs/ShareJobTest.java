package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.elvetro.manga.download.activity.ActivityShare;
import host.AppHost;

/** J38: the share dialog lists its targets; QQ is not installed, "more" opens the system share sheet. */
@RunWith(host.ServerRunner.class)
public class ShareJobTest {

	@Test
	public void shareDialogOpensTheShareSheet() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);

		// the system's share sheet, as a device has it
		Application app = RuntimeEnvironment.getApplication();
		ComponentName sheet = new ComponentName("android", "com.android.internal.app.ChooserActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(sheet);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(sheet, filter);

		ActivityShare.start(host.top(), 63, "海贼", "一起来看", "", "http://www.example.com/m/1");
		host.settle(500);
		String screen = host.print("share");
		assertTrue(screen, screen.contains("ActivityShare"));
		for (String label : new String[] {"QQ", "微信", "朋友圈", "QQ空间", "微博", "更多"}) {
			assertTrue(label, screen.contains("\"" + label + "\""));
		}

		host.step("tap:@QQ");
		assertTrue(host.print("qq").contains("[toast] 未安装QQ"));

		// "more" hands the share to the system's sheet: what it is given
		byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更多").performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("一起来看", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static View byText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View hit = byText(((ViewGroup) v).getChildAt(i), text);
				if (hit != null) return hit;
			}
		}
		return null;
	}
}
