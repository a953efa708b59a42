package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityPreviewManga;
import cn.elvetro.manga.download.activity.ActivityTopicDetail;
import cn.elvetro.manga.ui.ActivityCategory;
import host.AppHost;

/** From the home feed a topic, a comic's preview and detail, a card and "more" open by taps; 推荐 shows the personal recommendations. */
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

		// the topic section's "更多" lists the topic's comics
		host.step("tap:action_button");
		host.settle(2000);
		String screen = host.print("topic");
		assertEquals(ActivityTopicDetail.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #name \"星海旅人\"") && screen.contains("TextView #name \"剑与少年\""));
		// and a comic of it opens its detail page
		host.step("tap:@剑与少年");
		host.settle(2000);
		assertEquals(ActivityMangaDetail.class, host.top().getClass());
		host.step("back");

		// a topic comic's card opens its preview sheet, which leads on to its detail page
		host.step("back");
		host.step("tap:@星海旅人");
		host.settle(2000);
		assertEquals(ActivityPreviewManga.class, host.top().getClass());
		host.step("tap:detail");
		host.settle(2000);
		screen = host.print("preview detail");
		assertEquals(ActivityMangaDetail.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #title \"星海旅人\""));

		// further down, the "更多" of the "人气推荐" section, and below it the section's first card
		host.step("back");
		host.step("back");
		host.step("scroll:recyclerView");
		host.step("tap:@更多");
		host.settle(2000);
		screen = host.print("more");
		assertEquals(ActivityCategory.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #title \"人气推荐\"") && screen.contains("TextView #name \"夜行侦探\""));

		host.step("back");
		host.step("scroll:recyclerView");
		host.step("tap:@剑与少年");
		host.settle(2000);
		screen = host.print("card");
		assertEquals(ActivityMangaDetail.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #title \"剑与少年\""));

		// the 推荐 tab shows the personal recommendations
		host.step("back");
		host.step("tap:@推荐");
		screen = host.print("personal");
		assertTrue(AppHost.serverSaid("get_recom -> ret 0") > 0);
		assertTrue(screen, screen.contains("TextView #title \"猫咪咖啡馆\"") && screen.contains("TextView #subtitle \"白糖\""));
	}
}
