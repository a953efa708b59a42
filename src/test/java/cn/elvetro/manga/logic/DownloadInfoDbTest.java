package cn.elvetro.manga.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadInfoDbTest {

	@Test
	public void chaptersComeInVolumeOrderWithFinishedOnesLast() {
		DownloadDbHelper.init(RuntimeEnvironment.getApplication());
		DownloadInfoDb db = DownloadInfoDb.getInstance();
		db.insertDownload(7, (2 << 16) | 1, 10, 0, 1, "Book", "c3", 0, null, 0);
		db.insertDownload(7, 5, 10, 0, 3, "Book", "c2", 0, null, 0);
		db.insertDownload(7, (1 << 16) | 9, 10, 0, 4, "Book", "c1", 2, "7/c1", 1);
		assertFalse(db.insertDownload(7, 5, 10, 0, 1, "Book", "again", 0, null, 0));

		DownloadInfoDb.DownloadInfo[] infos = db.getInfosByMid(7);
		assertEquals((1 << 16) | 9, infos[0].cid);
		assertEquals("c1", infos[0].cname);
		assertEquals("Book", infos[0].mname);
		assertEquals(4, infos[0].status);
		assertEquals(2, infos[0].cate);
		assertEquals("7/c1", infos[0].relaPath);
		assertEquals(1, infos[0].resType);
		assertEquals((2 << 16) | 1, infos[1].cid);
		assertEquals(5, infos[2].cid);

		// pausing everything leaves the finished chapter (status 3) alone
		db.markPaused(0);
		assertEquals(3, db.getInfo(7, 5).status);
		assertEquals(4, db.getInfo(7, (2 << 16) | 1).status);
		db.updateProgress(7, 5, 8, 10, 1, "7/c2");
		assertEquals(8, db.getInfo(7, 5).pos);
		assertEquals(1, db.getWithoutRelaPath().length);
		assertNull(db.getInfosByMid(8));
	}
}
