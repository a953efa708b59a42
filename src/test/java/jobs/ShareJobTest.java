package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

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
		host.step("tap:@更多");
		assertEquals(1, AppHost.serverSaid("(share sheet for Intent { act=android.intent.action.SEND"));
		assertEquals(1, AppHost.serverSaid("android.intent.extra.TEXT=一起来看"));
	}
}
