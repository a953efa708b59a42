package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityUserMessage;
import host.AppHost;

/** A push payload handed to the app becomes a notification whose tap opens the inbox. */
@RunWith(host.ServerRunner.class)
public class PushMessageTest {

	@Test
	public void replyPushNotifiesAndOpensInbox() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// reply pushes are for a logged-in reader
		host.step("open:cn.elvetro.manga.download.activity.ActivityUserLogin");
		host.step("type:editTextUserName=13800000001");
		host.step("type:editTextPassword=test1234");
		host.step("tap:btnLogin");
		host.settle(2000);
		host.step("tap:button1");
		host.settle(1500);

		String push = "push:{\"type\":\"comment_reply\",\"title\":\"夜猫子回复了你\",\"custom\":{\"time\":1765500000,\"count\":2}}";
		host.step(push);
		host.settle(6000);
		assertTrue(host.print("pushed").contains("[notification] 夜猫子回复了你: "));

		// tapping it goes through BroadcastReceiverNotification to the message inbox, badge counted
		host.step("notice:夜猫子回复了你");
		host.settle(1000);
		assertTrue(host.top() instanceof ActivityUserMessage);
		assertTrue(host.print("inbox").contains("#tvFollowedProjectBadge \"2\""));

		// the same payload again (same time stamp) is a repeat and posts nothing new
		host.step(push);
		host.settle(6000);
		assertFalse(host.print("again").contains("[notification]"));
	}
}
