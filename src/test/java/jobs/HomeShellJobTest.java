package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import app.support2.NightModeManager;
import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.ChannelHelper;
import cn.elvetro.manga.md.model.values.Toggle;
import cn.elvetro.manga.ui.R;
import host.AppHost;

/** The first-run guide takes a gender and an age tag, then the tabs and the drawer work; the tab icons carry their "hot" marks. */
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
		// the home page's two sub-tabs: the picked feed, and the one recommended for the reader
		assertTrue(screen, screen.contains("TextView #name \"精选\"") && screen.contains("TextView #name \"推荐\""));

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

		host.step("tap:mdd_night_mode_layout");
		assertTrue(NightModeManager.getInstance().isNightMode());
		assertTrue(((RadioButton) host.top().findViewById(R.id.mdd_night_mode)).isChecked());
	}

	@Test
	public void gameTabIsHotUntilVisited() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:skip_tv");
		// the game tab (tab 0) carries its "hot" mark
		assertEquals(R.drawable.atab_game_hot, tabIcon(host, 0));

		// on the favourites tab, a favourites update (the background check's Toggle) leaves its icon as it is
		host.step("tap:rl_tab_item#3");
		EventBus.getDefault().post(new Toggle(true));
		assertEquals(R.drawable.atab_favorite_on, tabIcon(host, 3));

		// the game tab visited: its icon is on; an update now marks the favourites tab "hot"
		host.step("tap:rl_tab_item#0");
		assertEquals(R.drawable.atab_game_on, tabIcon(host, 0));
		EventBus.getDefault().post(new Toggle(true));
		assertEquals(R.drawable.atab_favorite_hot, tabIcon(host, 3));
	}

	@Test
	public void noGameIconWithoutTheGameTab() throws Exception {
		// a build of a channel without games
		ReflectionHelpers.setStaticField(ChannelHelper.class, "channel", "xiaomi");
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		assertEquals(R.drawable.atab_recommend, tabIcon(host, 0));
	}

	@Test
	public void leftAppOutlivesTheDrawersDayRefresh() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:skip_tv");
		// the main screen closed: the drawer's next-day refresh is gone with it
		host.step("back");
		host.step("back");
		host.step("clock:+1500");
		host.settle(1000);
		assertNull(host.top());
	}

	/** The drawable the bottom bar's tab shows. */
	private static int tabIcon(AppHost host, int tab) {
		ViewGroup tabs = (ViewGroup) host.top().findViewById(R.id.tab_selector);
		ImageView icon = (ImageView) tabs.getChildAt(tab).findViewById(R.id.icon);
		return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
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
