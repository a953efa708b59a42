package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.support2.NightModeManager;
import cn.elvetro.manga.download.activity.ActivityFollowUs;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.ui.ActivitySetting;
import cn.elvetro.manga.ui.ActivityWebView;
import host.AppHost;

/**
 * J41: drawer → settings → app preferences; a person turns on night mode and clears the cache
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

		tapRow(host, "useNightMode");
		assertTrue(NightModeManager.getInstance().isNightMode());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.top()).getBoolean("useNightMode", false));

		File cover = new File(PathConfig.getThumbDir(), "101.jpg");
		cover.getParentFile().mkdirs();
		cover.createNewFile();
		tapRow(host, "clearCache");
		assertTrue(host.print("clear").contains("确定要清除缓存吗？"));
		host.step("tap:button1");
		host.settle(2000);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(cover.exists());

		// about: the version and the rows it opens
		host.step("back");
		host.step("tap:tvDevelopment");
		screen = host.print("about");
		assertTrue(screen, screen.contains("#version \"1.0\"") && screen.contains("\"商务合作\"") && screen.contains("\"关注我们\""));
		host.step("tap:follow_button");
		assertEquals(ActivityFollowUs.class, host.top().getClass());
		host.step("back");
		host.step("tap:copyright_button");
		assertEquals(ActivityWebView.class, host.top().getClass());
	}

	/** A tap on the preference's row of the list. */
	private static void tapRow(AppHost host, String key) throws Exception {
		PreferenceActivity settings = (PreferenceActivity) host.top();
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == settings.findPreference(key)) {
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				host.settle(300);
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}
}
