package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityRecommendMore;
import host.AppHost;

/** J03: links opened while the app runs go through ActivityRouter to the screen they name. */
@RunWith(host.ServerRunner.class)
public class OpenLinkJobTest {

	@Test
	public void linksOpenTheirScreens() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:skip_tv");

		host.step("view:buka://detail/manga/103");
		host.settle(3000);
		String screen = host.print("detail link");
		assertEquals(ActivityMangaDetail.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #title \"剑与少年\""));

		host.step("back");
		host.step("view:buka://recommendmore?id=3&title=" + Uri.encode("最近更新"));
		host.settle(3000);
		screen = host.print("recommendmore link");
		assertEquals(ActivityRecommendMore.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #title \"最近更新\""));
		// the newest comic of the stand-in's data heads the list
		assertTrue(screen, screen.contains("TextView #title \"夜行侦探\""));
	}
}
