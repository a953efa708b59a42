package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.PathConfig;
import host.AppHost;

/** J08: the reader loads the chapter index from req3.php and fetches the chapter's pages. */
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
		// and its first page is fetched from the page host into the page cache
		File[] slots = new File(PathConfig.getCacheDir() + "101/1/").listFiles();
		assertTrue("no page cache", slots != null && slots.length > 0);
		assertTrue(new File(slots[0], "1.jpg.view").length() > 0);
	}
}
