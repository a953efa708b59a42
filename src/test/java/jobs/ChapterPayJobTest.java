package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/** J09: a paid chapter shows the pay panel and stays locked while it is not bought. */
@RunWith(host.ServerRunner.class)
public class ChapterPayJobTest {

	@Test
	public void paidChapterStaysLocked() throws Exception {
		// a phone's storage is mounted, with room
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("open:cn.elvetro.manga.download.activity.ActivityMangaDetail,mangaId=int:102");
		host.settle(3000);
		// a tap on chapter 2 (priced 300 in the server's data) of the chapter grid
		Method open = host.top().getClass().getDeclaredMethod("openChapter", int.class, int.class);
		open.setAccessible(true);
		open.invoke(host.top(), 2, 0);
		host.settle(3000);
		String screen = host.print("chapter 2");
		// the pay panel asks a guest to log in, and the reader stays closed
		assertTrue(screen, screen.startsWith("== after chapter 2: cn.elvetro.manga.download.activity.ActivityMangaDetail\n[dialog]"));
		assertTrue(screen, screen.contains("#manga_name \"猫咪咖啡馆\"") && screen.contains("#login \"登录\""));
		host.settle(2000);
		assertEquals("cn.elvetro.manga.download.activity.ActivityMangaDetail", host.top().getClass().getName());

		// a free chapter of the same title opens the reader at once
		host.step("back");
		open.invoke(host.top(), 1, 0);
		host.settle(2000);
		assertEquals("cn.elvetro.manga.ui.ActivityBukaReader", host.top().getClass().getName());
	}
}
