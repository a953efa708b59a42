package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityRecommendMore;
import cn.elvetro.manga.download.activity.ActivityRouter;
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

		link(host, "buka://detail/manga/103");
		String screen = host.print("detail link");
		assertEquals(ActivityMangaDetail.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #title \"剑与少年\""));

		host.step("back");
		link(host, "buka://recommendmore?id=3&title=" + Uri.encode("最近更新"));
		screen = host.print("recommendmore link");
		assertEquals(ActivityRecommendMore.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #title \"最近更新\""));
		// the newest comic of the stand-in's data heads the list
		assertTrue(screen, screen.contains("TextView #title \"夜行侦探\""));
	}

	/** A link tapped in another app while this one runs: the router is not the root of a task. */
	private static void link(AppHost host, String uri) throws Exception {
		ActivityController<ActivityRouter> router = Robolectric.buildActivity(ActivityRouter.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		shadowOf(router.get()).setIsTaskRoot(false);
		router.setup();
		assertTrue(router.get().isFinishing());
		host.settle(3000);
	}
}
