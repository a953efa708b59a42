package jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.logic.MangaHistoryDao;
import host.AppHost;

@RunWith(host.ServerRunner.class)
public class ReaderJobTest {

	@Test
	public void readsAChapterOnline() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		// the detail page saves the history record, then opens the reader with the comic's id
		MangaHistoryDao.saveHistory(RuntimeEnvironment.getApplication(), 101, 1, "星海旅人", "第1话 启程", "", 3, "2026-12-07 10:00:00", 0);
		host.step("open:cn.elvetro.manga.ui.ActivityBukaReader,mid=int:101");
		host.settle(3000);
		host.print("reader");
		host.step("tap:button1");
		host.settle(6000);
		String screen = host.print("continue");
		assertEquals("cn.elvetro.manga.ui.ActivityBukaReader", host.top().getClass().getName());
	}
}
