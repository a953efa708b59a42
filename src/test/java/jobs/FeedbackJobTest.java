package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityUserFeedback;
import cn.elvetro.manga.ui.ActivityCommonProblemGuide;
import cn.elvetro.manga.ui.ActivityCommonProblemList;
import cn.elvetro.manga.ui.R;
import host.AppHost;

/** From the drawer's settings a person picks a feedback type, writes it, sends it, and finds it in the conversation; the help list. */
@RunWith(host.ServerRunner.class)
public class FeedbackJobTest {

	@Test
	public void sendFeedbackAndSeeItInTheConversation() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:menu");
		host.step("tap:mdd_setting");
		host.step("tap:tvFeedback");
		host.step("tap:user_feedback_type_system");
		// each empty field is named
		host.step("tap:submit_btn");
		assertTrue(host.print("toast").contains("[toast] 请填写反馈内容"));
		host.step("type:content_et=阅读时图片加载很慢");
		host.step("tap:submit_btn");
		assertTrue(host.print("toast").contains("[toast] 请填写联系方式"));
		host.step("type:contact_et=13800000000");
		host.step("tap:submit_btn");
		host.settle(3000);
		assertTrue(host.print("sent").contains("[toast] 反馈提交成功"));
		assertEquals(ActivityUserFeedback.class, host.top().getClass());

		host.step("open:cn.elvetro.manga.download.activity.ActivityFeedbackConversation,conversation_type=int:1");
		host.settle(3000);
		String screen = host.print("conversation");
		assertTrue(screen, screen.contains("阅读时图片加载很慢"));
	}

	@Test
	public void helpListFromTheServer() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// the older help centre, which no screen of this edition links to
		host.step("open:cn.elvetro.manga.ui.ActivityFeedbackCenter");
		host.settle(2000);
		String help = host.print("help");
		assertTrue(help, help.contains("如何下载漫画离线看？") && help.contains("充值与购买"));
		// a group lists its questions, and a question shows its page
		host.step("tap:@充值与购买");
		host.settle(2000);
		assertEquals(ActivityCommonProblemList.class, host.top().getClass());
		host.step("tap:@充值后余额没有变化？");
		host.settle(2000);
		assertEquals(ActivityCommonProblemGuide.class, host.top().getClass());
		WebView page = host.top().findViewById(R.id.webView);
		assertEquals("http://m.comicsite.example:8000/help/recharge.html", shadowOf(page).getLastLoadedUrl());
	}
}
