package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import cn.elvetro.manga.download.activity.ActivityMyReply;
import cn.elvetro.manga.download.activity.ActivityMyTopic;
import cn.elvetro.manga.download.activity.ActivityReplyForMe;
import cn.elvetro.manga.download.activity.ActivitySystemMessage;
import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.download.activity.ActivityUserMessage;
import cn.elvetro.manga.ui.ActivitySubComment;
import host.AppHost;

/** The message inbox; its entries need a login, except the system messages. */
@RunWith(host.ServerRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserMessageTest {

	@Test
	public void inboxEntries() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("open:cn.elvetro.manga.download.activity.ActivityUserMessage");

		host.step("tap:tvSystemMessage");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivitySystemMessage);
		assertTrue(host.print("system").contains("\"暂无系统消息\""));
		host.step("back");

		host.step("tap:my_comment");
		assertTrue(host.top() instanceof ActivityUserLogin);
		host.step("type:editTextUserName=13800000001");
		host.step("type:editTextPassword=test1234");
		host.step("tap:btnLogin");
		host.settle(2000);
		host.step("tap:button1");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityUserMessage);

		// my replies: the reply with the comic's name and the comment it answers
		host.step("tap:my_comment");
		host.settle(2000);
		String mine = host.print("my replies");
		assertTrue(host.top() instanceof ActivityMyReply);
		assertTrue(mine.contains("同感，星门那段超燃"));
		assertTrue(mine.contains("#replyContent \"画风太好看了，期待下一话！\""));
		assertTrue(mine.contains("#title \"星海旅人\""));
		host.step("back");

		// nobody has answered this user yet
		host.step("tap:my_reply_for_me");
		host.settle(2000);
		String toMe = host.print("replies to me");
		assertTrue(host.top() instanceof ActivityReplyForMe);
		assertTrue(toMe.contains("\"还没有人回复你\""));
		assertFalse(toMe.contains("正在加载"));
		host.step("back");

		host.step("tap:tvPersonalPublish");
		host.settle(2000);
		String topics = host.print("my topics");
		assertTrue(host.top() instanceof ActivityMyTopic);
		assertTrue(topics.contains("#contentView \"同感，星门那段超燃\""));
	}

	@Test
	public void replyOpensItsThread() throws Exception {
		// the author of the comment that 13800000001 answered
		AppHost host = AccountSteps.loggedIn("13800000003", "night2026");
		host.step("open:cn.elvetro.manga.download.activity.ActivityUserMessage");
		host.step("tap:my_reply_for_me");
		host.settle(2000);
		assertTrue(host.print("replies to me").contains("#text \"同感，星门那段超燃\""));
		// a tap on the reply's row opens the comment it answers, with the reply under it
		host.step("tap:container");
		host.settle(2000);
		String thread = host.print("thread");
		assertTrue(host.top() instanceof ActivitySubComment);
		assertTrue(thread, thread.contains("#content \"画风太好看了，期待下一话！\"") && thread.contains("回复1楼: 同感，星门那段超燃"));
	}
}
