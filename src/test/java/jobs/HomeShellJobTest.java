package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.logic.AppPrefs;
import host.AppHost;

/** J02: the first-run guide takes a gender and an age tag, then the tabs and the drawer work. */
@RunWith(host.ServerRunner.class)
public class HomeShellJobTest {

	@Test
	public void guideThenTabsAndDrawer() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		String screen = host.print("home");
		assertEquals(ActivityMain.class, host.top().getClass());
		assertTrue(screen, screen.contains("TextView #tag_tv \"大学\"") && screen.contains("#skip_tv"));

		// female, the third age tag, OK: the guide closes and the feed asks with these settings
		host.step("tap:female_iv");
		host.step("tap:layout#2");
		host.step("tap:ok_btn");
		host.settle(1000);
		screen = host.print("guide done");
		assertFalse(screen, screen.contains("#skip_tv"));
		assertEquals(2, AppPrefs.getInstance().getUserGuideGender(host.top()));
		assertEquals("1995", AppPrefs.getInstance().getUserGuideAge(host.top()));

		host.step("tap:rl_tab_item#2");
		host.settle(1000);
		screen = host.print("categories");
		assertTrue(screen, screen.contains("TextView #category_name \"冒险\""));

		host.step("tap:rl_tab_item#3");
		screen = host.print("favorites");
		assertTrue(screen, screen.contains("TextView #title \"我的收藏\"") && !screen.contains("#category_name"));

		host.step("tap:menu");
		screen = host.print("drawer");
		assertTrue(screen, screen.contains("Button #mdd_sign_in \"未登录\""));
		assertTrue(screen, screen.contains("TextView #dh_nickname \"点击登录\""));
	}

	@Test
	public void skippedGuideStaysAwayOnTheNextStart() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:skip_tv");
		assertFalse(host.print("skipped").contains("#skip_tv"));

		// the app started again, with the prefs of the first run
		host.start();
		host.settle(5000);
		String screen = host.print("next start");
		assertEquals(ActivityMain.class, host.top().getClass());
		assertTrue(screen, screen.contains("#rl_tab_item") && !screen.contains("#skip_tv"));
	}
}
