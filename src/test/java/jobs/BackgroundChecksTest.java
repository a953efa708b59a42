package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

/** The main service, started by the splash, checks the server in the background, keeps its settings and tells of new replies and sub-replies; the check runs again as the clock moves on. */
@RunWith(host.ServerRunner.class)
public class BackgroundChecksTest {

	@Test
	public void serviceSyncsServerSettings() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// the server's notify answer says "wake_up_app_show_ad": 0
		assertTrue(prefs.contains("allowBgAd"));
		assertFalse(prefs.getBoolean("allowBgAd", true));

		// the screen turned on wakes the check again only once its 30 minutes have passed
		prefs.edit().remove("allowBgAd").commit();
		host.step("broadcast:android.intent.action.SCREEN_ON");
		host.settle(2000);
		assertFalse(prefs.contains("allowBgAd"));
		host.step("clock:+31");
		host.step("broadcast:android.intent.action.SCREEN_ON");
		host.settle(3000);
		assertTrue(prefs.contains("allowBgAd"));
	}

	@Test
	public void replyNoticeAfterTheClockMoves() throws Exception {
		// 夜猫子's comment has a reply from 漫画迷小林 that she has not read
		AppHost host = AccountSteps.loggedIn("13800000003", "night2026");
		// half an hour on, the screen comes on and the service asks the server again
		host.step("clock:+31");
		host.step("broadcast:android.intent.action.SCREEN_ON");
		host.settle(3000);
		assertTrue(host.print("notice").contains("[notification] 帖子回复: 你的帖子有 1 条新回复"));
	}

	@Test
	public void subReplyNoticeAfterTheClockMoves() throws Exception {
		// 夜猫子 answers 漫画迷小林's reply in the thread of her comment, then 漫画迷小林 logs in instead
		AppHost host = AccountSteps.loggedIn("13800000003", "night2026");
		for (String step : ("tap:skip_tv;tap:@星海旅人;wait:2000;tap:detail;wait:3000;tap:ll_detail2_comment;wait:3000;tap:@画风太好看了，期待下一话！;wait:2000;"
				+ "tap:@回复1楼: 同感，星门那段超燃;type:input_comment=星门那段我也看了好几遍;tap:btn_post_comment;wait:3000;back;back;back;back;"
				+ "tap:menu;tap:mdd_setting;tap:tvLogout;tap:button1;wait:1000;tap:menu;tap:dh_header;type:editTextUserName=13800000001;"
				+ "type:editTextPassword=test1234;tap:btnLogin;wait:1500;tap:button1;wait:1500;"
				// half an hour on, the screen comes on and the service asks the server again
				+ "clock:+31;broadcast:android.intent.action.SCREEN_ON;wait:3000").split(";")) {
			host.step(step);
		}
		assertTrue(host.print("notice").contains("[notification] 评论回复: 你的评论有 1 条新回复"));
		// the message centre counts it
		host.step("tap:menu");
		host.step("tap:mdd_message");
		assertTrue(host.print("messages").contains("#my_publish_badge \"1\""));
	}
}
