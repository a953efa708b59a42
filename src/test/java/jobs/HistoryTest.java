package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import host.AppHost;

/** A chapter read from the detail page is listed, with its chapter, in the reading history. */
@RunWith(host.ServerRunner.class)
public class HistoryTest {

	@Test
	public void readChapterIsInTheHistory() throws Exception {
		// the device's storage card is mounted, with room to spare
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:skip_tv");
		host.step("open:cn.elvetro.manga.download.activity.ActivityMangaDetail,mangaId=int:101");
		host.settle(3000);
		host.step("network:mobile");
		host.step("tap:detailReadTv");
		// on a mobile network the app asks before reading online: go on at the default quality
		assertTrue(host.print("read").contains("默认画质"));
		host.step("tap:button1");
		host.settle(4000);
		// the chapter is named once its list arrives: in the reader, then on the detail page
		assertTrue(host.print("reader").contains("#text_page \"第1话 启程 1/3\""));
		host.step("back");
		host.settle(1000);
		assertTrue(host.print("detail").contains("#detailReadTv \"续看 第1话 启程\""));
		for (int i = 0; i < 4 && !host.top().getClass().getSimpleName().equals("ActivityMain"); i++) {
			host.step("back");
			host.settle(1000);
		}
		host.step("tap:menu");
		host.step("tap:mdd_history");
		host.settle(2000);
		String history = host.print("history");
		assertEquals("ActivityMangaHistory", host.top().getClass().getSimpleName());
		// the row names the comic and, below it, the chapter that was read
		assertTrue(history, history.contains("#name \"星海旅人\"") && history.contains("#last_read \"第1话 启程\""));
	}
}
