package cn.elvetro.manga.download.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.logic.MangaInfo2;
import host.AppHost;

@RunWith(host.ServerRunner.class)
public class ActivityMangaDetailTest {

	@Test
	public void waitToUnlockRangeFollowsTheChapterOrder() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("open:cn.elvetro.manga.download.activity.ActivityMangaDetail,mangaId=int:101,ref=int:0");
		host.settle(4000);
		ActivityMangaDetail detail = (ActivityMangaDetail) host.top();
		// chapters 2 and 3 open by waiting (the stand-in offers no such chapters)
		Field loaded = ActivityMangaDetail.class.getDeclaredField("mangaDetail");
		loaded.setAccessible(true);
		for (MangaInfo2.ChapterLink chapter : ((MangaInfo2) loaded.get(detail)).chapterLinks) {
			chapter.unlockable = chapter.chapterId == 1 ? 0 : 1;
		}
		// the chapter-order toggle, one way and back
		detail.setChapterOrder(1);
		detail.setChapterOrder(0);

		host.step("tap:detailReadTv");
		host.settle(3000);
		Intent read = host.top().getIntent();
		assertEquals(2, read.getIntExtra("start_unlockable_cid", 0));
		assertEquals(3, read.getIntExtra("end_unlockable_cid", 0));
	}
}
