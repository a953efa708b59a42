package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityFeedbackConversation;
import cn.elvetro.manga.download.activity.ActivityUserFeedback;
import host.AppHost;

/** J40: from the drawer's settings a person picks a feedback type, writes it, sends it, and finds it in the conversation. */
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
		host.step("type:content_et=阅读时图片加载很慢");
		host.step("type:contact_et=13800000000");
		host.step("tap:submit_btn");
		host.settle(3000);
		assertTrue(host.print("sent").contains("[toast] 反馈提交成功"));
		assertEquals(ActivityUserFeedback.class, host.top().getClass());

		host.top().startActivity(new Intent(host.top(), ActivityFeedbackConversation.class).putExtra("conversation_type", 1));
		host.settle(3000);
		String screen = host.print("conversation");
		assertTrue(screen, screen.contains("阅读时图片加载很慢"));
	}
}
