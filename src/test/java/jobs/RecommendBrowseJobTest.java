package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityTopicDetail;
import cn.elvetro.manga.ui.ActivityCategory;
import host.AppHost;

/** J04: the home feed's cards and "more" open their screens; a topic lists its comics. */
@RunWith(host.ServerRunner.class)
public class RecommendBrowseJobTest {

	@Test
	public void feedCardMoreAndTopic() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:skip_tv");

		// the first card of the "人气推荐" section
		host.step("tap:more");
		host.settle(2000);
		String screen = host.print("card");
		assertEquals(ActivityMangaDetail.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #title \"剑与少年\""));

		host.step("back");
		host.step("tap:action_button");
		host.settle(2000);
		screen = host.print("more");
		assertEquals(ActivityCategory.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #title \"人气推荐\"") && screen.contains("TextView #name \"夜行侦探\""));

		host.step("back");
		host.step("open:cn.elvetro.manga.download.activity.ActivityTopicDetail,key_pid=int:1,key_title=新人必看");
		host.settle(2000);
		screen = host.print("topic");
		assertEquals(ActivityTopicDetail.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #name \"星海旅人\"") && screen.contains("TextView #name \"剑与少年\""));

		// the preview sheet of a recommended comic leads on to its detail page
		host.step("back");
		host.step("open:cn.elvetro.manga.download.activity.ActivityPreviewManga,pid=int:101,refer=int:51");
		host.settle(2000);
		host.step("tap:detail");
		host.settle(2000);
		screen = host.print("preview detail");
		assertEquals(ActivityMangaDetail.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #title \"星海旅人\""));
	}
}
