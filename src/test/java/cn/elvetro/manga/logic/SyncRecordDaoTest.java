package cn.elvetro.manga.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncRecordDaoTest {

	@Test
	public void recordsAreFoundUpdatedAndDeletedInChunks() {
		SyncRecordDao dao = new SyncRecordDao();
		assertTrue(dao.open(RuntimeEnvironment.getApplication()));
		for (int i = 1; i <= 120; ++i) {
			dao.insertRecord(5, 1000 + i, i, 0, 1);
		}
		assertTrue(dao.updateRecord(5, 1003, 77, 12));
		SyncRecord record = dao.findRecord(1003, 5);
		assertEquals(5, record.uid);
		assertEquals(1003, record.mangaId);
		assertEquals(77, record.chapterId);
		assertEquals(12, record.pos);

		int[] ids = new int[101];
		for (int i = 0; i < ids.length; ++i) {
			ids[i] = i + 1;
		}
		assertTrue(dao.deleteRecords(ids));
		SyncRecord[] left = dao.findAllRecords();
		assertEquals(19, left.length);
		assertEquals(1102, left[0].mangaId);
		assertFalse(dao.deleteRecords(new int[] {1}));
		dao.close();
	}
}
