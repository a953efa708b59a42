package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import app.support2.NightModeManager;
import cn.elvetro.manga.download.activity.ActivityFollowUs;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.ui.ActivitySetting;
import cn.elvetro.manga.ui.ActivityWebView;
import host.AppHost;

/**
 * Drawer → settings → app preferences; a person turns on night mode and clears the cache
 * (confirmed in a dialog), which empties the cover folder.
 */
@RunWith(host.ServerRunner.class)
public class SettingsJobTest {

	@Test
	public void preferencesNightModeAndClearCache() throws Exception {
		ShadowEnvironment.setExternalStorageState("mounted");
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:menu");
		host.step("tap:mdd_setting");
		assertTrue(host.print("user setting").contains("#tvCheckUpdate"));
		host.step("tap:tvFlashSaleSetting");
		host.settle(1000);
		assertEquals(ActivitySetting.class, host.top().getClass());
		String screen = host.print("setting");
		assertTrue(screen, screen.contains("默认画质") && screen.contains("自动切换画质"));

		host.step("tap:@夜间模式");
		assertTrue(NightModeManager.getInstance().isNightMode());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.top()).getBoolean("useNightMode", false));

		File cover = new File(PathConfig.getThumbDir(), "101.jpg");
		cover.getParentFile().mkdirs();
		cover.createNewFile();
		for (int i = 0; i < 4 && !host.print("setting").contains("\"清除缓存\""); i++) host.step("scroll:list");
		host.step("tap:@清除缓存");
		assertTrue(host.print("clear").contains("确定要清除缓存吗？"));
		host.step("tap:button1");
		host.settle(2000);
		assertTrue(host.print("cleared").contains("[toast] 缓存已清除"));
		assertFalse(cover.exists());

		// about: the version and the rows it opens
		host.step("back");
		host.step("tap:tvDevelopment");
		screen = host.print("about");
		assertTrue(screen, screen.contains("#version \"1.0\"") && screen.contains("\"商务合作\"") && screen.contains("\"关注我们\""));
		host.step("tap:follow_button");
		assertEquals(ActivityFollowUs.class, host.top().getClass());
		// seven taps on the version ask for test mode, and the switch says what it did
		for (int i = 0; i < 7; i++) host.step("tap:buttonVersion");
		assertTrue(host.print("test mode").contains("#message \"开启测试模式？开启后连接测试服务器。\""));
		host.step("tap:button1");
		assertTrue(host.print("on").contains("[toast] 已开启测试模式，连接测试服务器"));
		host.step("tap:buttonEnd");
		assertTrue(host.print("off").contains("[toast] 已关闭测试模式"));
		host.step("back");
		host.step("tap:copyright_button");
		assertEquals(ActivityWebView.class, host.top().getClass());
	}
}
