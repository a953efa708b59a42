package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/** Chapters picked on the detail page are downloaded by the main service for offline reading. */
@RunWith(host.ServerRunner.class)
public class ChapterDownloadTest {

	@Test
	public void downloadsPickedChapters() throws Exception {
		AppHost host = new AppHost();
		host.start();
		for (String step : ("tap:button1;allow;wait:5000;tap:skip_tv;open:cn.elvetro.manga.download.activity.ActivityMangaDetail,mangaId=int:101;wait:3000;"
				+ "tap:act;wait:1000;tap:btnText#2").split(";")) {
			host.step(step);
		}
		String picked = host.print("picked");
		assertTrue(picked, picked.contains("Button #btn_manga_detail_buy \"下载\"") && picked.contains("\"已选 1 话：0.01 MB"));
		host.step("tap:btn_manga_detail_buy");
		// the size notice
		String screen = host.print("notice");
		for (int i = 0; i < 3 && screen.contains("[dialog]"); i++) {
			host.step("tap:button1");
			screen = host.print("notice");
		}
		assertTrue(screen, screen.contains("[toast] 已加入下载"));
		host.settle(8000);
		assertTrue(host.print("done").contains("[notification] 漫画下载: 下载完成"));

		// 第1话 is done; the other two run (a page a second) while the list picks what can be deleted
		for (String step : "tap:act;wait:1000;tap:btnText#0;tap:btnText#1;tap:btn_manga_detail_buy".split(";")) {
			host.step(step);
		}
		for (int i = 0; i < 3 && host.print("notice").contains("[dialog]"); i++) {
			host.step("tap:button1");
		}
		host.step("open:cn.elvetro.manga.ui.ActivityDownloadManager,downLoadMarMangaId=int:101,downLoadMarMangaTitle=星海旅人");
		String chapters = host.print("chapters");
		// a worker may take a chapter before its row is written: the row then still says it waits
		assertTrue(chapters, chapters.contains("加载中") || chapters.contains("等待下载"));
		assertTrue(host.print("edit").contains("#downloadEdit \"编辑\""));
		host.step("tap:downloadEdit");
		assertTrue(host.print("editing").contains("#downloadEdit \"完成\""));
		host.step("tap:downloadSelectAll");
		assertTrue(host.print("all").contains("#downloadSelectAll \"取消全选\""));
		host.step("tap:downloadSelectAll");
		assertTrue(host.print("none").contains("#downloadSelectAll \"全选\""));

		for (int i = 0; i < 6 && !host.top().getClass().getSimpleName().equals("ActivityMain"); i++) {
			host.step("back");
		}
		host.step("tap:menu");
		host.step("tap:mdd_download");
		host.settle(8000);
		String downloads = host.print("downloads");
		assertEquals("ActivityMangaDownloads", host.top().getClass().getSimpleName());
		// the finished chapters read as finished
		assertTrue(downloads, downloads.contains("#name \"星海旅人\"") && downloads.contains("\"已完成：3\"") && !downloads.contains("正在从云端下载"));
		// a finished chapter's row opens it in the reader
		host.step("tap:@星海旅人");
		host.settle(2000);
		host.step("tap:@第1话 启程");
		host.settle(2000);
		assertEquals("ActivityBukaReader", host.top().getClass().getSimpleName());
	}
}
