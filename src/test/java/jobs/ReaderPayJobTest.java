package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.ui.ActivityBukaReader;
import host.AppHost;

/** A paid chapter in the reader: turning past the last page of a free chapter, a logged-in user meets the pay panel of the next chapter, not bought, instead of its pages. */
@RunWith(host.ServerRunner.class)
public class ReaderPayJobTest {

	@Test
	public void readerShowsThePanelForTheNextPaidChapter() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("open:cn.elvetro.manga.download.activity.ActivityMangaDetail,mangaId=int:102");
		host.settle(3000);
		// 开始阅读 opens chapter 1 (free, 3 pages); chapter 2 is priced in the server's data
		host.step("tap:detailReadTv");
		host.settle(4000);
		String screen = "";
		// page down to the chapter's end (a page taller than its view shows its lower part first)
		for (int i = 0; i < 6 && !screen.contains("#chapter_name"); i++) {
			host.step("key:PAGE_DOWN");
			host.settle(3000);
			screen = host.print("page down");
		}
		assertTrue(screen, host.top() instanceof ActivityBukaReader && screen.contains("#chapter_name \"购买第2话 新来的橘猫\"") && screen.contains("#balance \"3币\""));
		assertFalse(screen, screen.contains("第2卷"));
	}
}
