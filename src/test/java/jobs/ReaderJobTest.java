package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.ui.R;
import host.AppHost;

/** The reader loads the chapter index from req3.php, fetches the chapter's first page and shows it; page down turns on into the next chapter; in immersive mode back closes the menu. */
@RunWith(host.ServerRunner.class)
public class ReaderJobTest {

	@Test
	public void readsAChapterOnline() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// the detail page saves the history record of the chosen chapter, then opens the reader with the comic's id
		MangaHistoryDao.saveHistory(RuntimeEnvironment.getApplication(), 101, 1, "星海旅人", "第1话 启程", "", 3, "2026-12-07 10:00:00", 0);
		host.step("network:mobile");
		host.step("open:cn.elvetro.manga.ui.ActivityBukaReader,mid=int:101");
		host.settle(3000);
		// on a mobile connection the reader asks before loading pictures
		assertTrue(host.print("reader").contains("继续加载将使用移动数据流量"));
		host.step("tap:button1");
		host.settle(5000);
		String screen = host.print("continue");
		assertEquals("cn.elvetro.manga.ui.ActivityBukaReader", host.top().getClass().getName());
		// the index of chapter 1 (3 pages in the server's data) is loaded
		assertTrue(screen, screen.contains("1/3"));
		// its first page, fetched from the page host, shows: the page view holds the picture and the loading cover is gone
		Drawable page = ((ImageView) host.top().findViewById(R.id.image)).getDrawable();
		assertTrue(page instanceof BitmapDrawable && ((BitmapDrawable) page).getBitmap().getWidth() > 0);
		assertFalse(screen, screen.contains("#viewLoading"));
		// page down turns forward (the reader's prevPage, as the lower and side tap regions do): page 2, 3, then chapter 2;
		// a page taller than its view shows its lower part first
		assertTrue(pageDown(host, "PAGE_DOWN", " 2/3\""));
		assertTrue(pageDown(host, "PAGE_DOWN", " 3/3\""));
		assertTrue(pageDown(host, "PAGE_DOWN", "#text_page \"第2话 星门 1/3\""));
	}

	@Test
	public void backClosesTheImmersiveMenuAndStays() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		MangaHistoryDao.saveHistory(RuntimeEnvironment.getApplication(), 101, 1, "星海旅人", "第1话 启程", "", 3, "2026-12-07 10:00:00", 0);
		host.step("open:cn.elvetro.manga.ui.ActivityBukaReader,mid=int:101");
		host.settle(5000);
		// the menu icon shows the menu; its settings button opens the reading settings, where immersive mode and volume-key paging go on
		host.step("tap:img_btn_menu");
		assertTrue(host.print("menu").contains("Button \"设置\""));
		host.step("tap:@设置");
		host.settle(1000);
		host.step("tap:rb_id_by_page");
		host.step("tap:@沉浸模式");
		host.step("tap:@音量键翻页");
		assertTrue(AppPrefs.getInstance().isImmersiveMode(host.top()));
		host.step("back");
		host.settle(1000);
		assertTrue(pageDown(host, "VOLUME_DOWN", " 2/3\""));

		// back with the menu up closes the menu, and the reader stays
		host.step("key:MENU");
		assertTrue(host.print("menu again").contains("#reader_menu_buttons_container"));
		host.step("back");
		host.settle(1000);
		String screen = host.print("back");
		assertEquals("cn.elvetro.manga.ui.ActivityBukaReader", host.top().getClass().getName());
		assertFalse(screen, screen.contains("#reader_menu_buttons_container"));

		// the reading mode rows of the settings: continuous, then back to single pages
		host.step("tap:img_btn_menu");
		host.step("tap:@设置");
		host.settle(1000);
		host.step("tap:rb_id_read_mode");
		host.step("tap:@连续滚动");
		assertEquals(2, AppPrefs.getInstance().getHorzReadMode(host.top()));
		host.step("tap:@单页翻页");
		assertEquals(1, AppPrefs.getInstance().getHorzReadMode(host.top()));
	}

	@Test
	public void legacyReaderStaysUprightAndTurnsPagesByVolumeKey() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// volume-key paging on (the reading settings' switch), then a shake opens the legacy picture reader in its default portrait mode
		AppPrefs.getInstance().toggleVolumeKey(RuntimeEnvironment.getApplication());
		host.step("open:cn.elvetro.manga.ui.ActivityShake");
		host.settle(2000);
		host.step("shake");
		host.settle(3000);
		assertTrue(host.print("legacy reader").contains("#reader_page_info \" 1\""));
		assertFalse(host.top().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		assertTrue(pageDown(host, "VOLUME_DOWN", "#reader_page_info \" 2\""));
	}

	@Test
	public void autoQualityReadsNormalOnMobile() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// the setting "自动切换画质" (normal quality on a mobile network) goes on
		for (String step : "tap:skip_tv;tap:menu;tap:mdd_setting;tap:tvFlashSaleSetting;tap:@自动切换画质;back;back".split(";")) host.step(step);
		MangaHistoryDao.saveHistory(RuntimeEnvironment.getApplication(), 101, 1, "星海旅人", "第1话 启程", "", 3, "2026-12-07 10:00:00", 0);
		host.step("network:mobile");
		host.step("open:cn.elvetro.manga.ui.ActivityBukaReader,mid=int:101");
		host.settle(3000);
		host.step("tap:button1");
		host.settle(3000);
		host.step("tap:img_btn_menu");
		String menu = host.print("menu");
		assertTrue(menu, menu.contains("普通画质") && !menu.contains("高清画质"));
	}

	/** Presses the key (page down, or volume down with volume-key paging on), at most twice, until the screen shows that text. */
	private static boolean pageDown(AppHost host, String key, String text) throws Exception {
		for (int i = 0; i < 2; i++) {
			host.step("key:" + key);
			host.settle(3000);
			if (host.print("page down").contains(text)) return true;
		}
		return false;
	}
}
