package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/** The animation detail page shows the title from the server and plays its latest episode, which is then in the history. */
@RunWith(host.ServerRunner.class)
public class AnimatedMangaJobTest {

	static android.widget.VideoView find(android.view.View v) {
		if (v instanceof android.widget.VideoView) return (android.widget.VideoView) v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.VideoView found = find(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void showsAnAnimation() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("open:cn.elvetro.manga.download.activity.ActivityAnimatedManga,mid=int:101");
		host.settle(3000);
		String screen = host.print("animation");
		assertEquals("cn.elvetro.manga.download.activity.ActivityAnimatedManga", host.top().getClass().getName());
		assertTrue(screen, screen.contains("星海旅人") && screen.contains("林秋"));
		// the embedded player gets the stream that reqmm.php names for the episode at the list's end (episodes come newest first: the first one)
		android.widget.VideoView video = find(host.top().getWindow().getDecorView());
		assertTrue(String.valueOf(video), video != null && shadowOf(video).getVideoPath().contains("/mm/101/1/"));
		// once prepared, play: the episode plays and its play is counted
		host.step("tap:play");
		host.settle(1000);
		assertEquals(1, AppHost.serverSaid("(video plays http://vod.comicsite.example:8000/mm/101/1/"));
		assertEquals(1, AppHost.serverSaid("func_count -> ret 0"));

		// 收藏 says what it did; the rating opens the rating dialog, which sends the vote
		host.step("tap:favorite");
		assertTrue(host.print("fav").contains("[toast] 已收藏"));
		host.step("tap:favorite");
		assertTrue(host.print("unfav").contains("[toast] 已取消收藏"));
		host.step("tap:text_score");
		host.step("touch:ratingBar_my_score@90,50");
		host.step("tap:tv_confirm");
		assertTrue(host.print("rated").contains("[toast] 感谢评分！"));

		// the contributors: each row shows who did what, and when
		host.step("scroll:list");
		host.step("scroll:list");
		host.step("tap:chapter_count");
		host.settle(2000);
		screen = host.print("contributors");
		assertTrue(screen, screen.contains("#name \"夜猫子\"") && screen.contains("#content \"校对与嵌字\"") && screen.contains("#time \"2026-12-01"));

		// below it, with no discount, the entry to the comic's comments
		host.step("back");
		host.step("scroll:list");
		// the episodes are listed below
		assertTrue(host.print("episodes").contains("#btnText \"第1话 启程\""));
		host.step("tap:@评论");
		host.settle(2000);
		assertEquals("ActivityMangaComment", host.top().getClass().getSimpleName());

		// the episode played is in the reading history
		host.step("back");
		host.step("back");
		host.step("tap:menu");
		host.step("tap:mdd_history");
		host.settle(2000);
		assertTrue(host.print("history").contains("#name \"星海旅人\""));
	}
}
