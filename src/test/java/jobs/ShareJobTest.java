package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/** A comic's share dialog lists its targets; QQ is not installed, "more" hands the cover to the system share sheet. */
@RunWith(host.ServerRunner.class)
public class ShareJobTest {

	@Test
	public void shareDialogOpensTheShareSheet() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:skip_tv");
		host.step("tap:rl_tab_item#2");
		host.settle(3000);
		host.step("tap:category_layout#0");
		host.settle(3000);
		host.step("tap:item_layout#1");
		host.settle(3000);

		host.step("tap:ll_detail2_share");
		host.settle(2000);
		String screen = host.print("share");
		for (String label : new String[] {"QQ", "微信", "朋友圈", "QQ空间", "微博", "更多"}) {
			assertTrue(label, screen.contains("\"" + label + "\""));
		}

		host.step("tap:@QQ");
		assertTrue(host.print("qq").contains("[toast] 未安装QQ"));

		// "more" saves the cover into the phone's media store and hands it to the system's sheet
		host.step("tap:@更多");
		host.settle(3000);
		assertEquals(1, AppHost.serverSaid("(share sheet for Intent { act=android.intent.action.SEND typ=image/*"));
		assertEquals(1, AppHost.serverSaid("android.intent.extra.STREAM=content://media/external/images/media/"));
		assertEquals(1, AppHost.serverSaid("android.intent.extra.TITLE=星海旅人"));
	}
}
