package cn.elvetro.manga.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ComicTableTest {

	@Test
	public void lastReadChapterIsFoundByFolderOrItsPrefix() throws Exception {
		ComicTable table = new ComicTable("tbl_manga_local");
		assertTrue(table.open(RuntimeEnvironment.getApplication()));
		assertTrue(table.insertRecord("/sd/comics/One", "ch1"));
		assertTrue(table.insertRecord("/sd/comics/Two", "vol1"));
		assertTrue(table.updateRecord("/sd/comics/One", "ch3", 14));
		Thread.sleep(1100);
		assertTrue(table.updateRecord("/sd/comics/Two", "vol2", 5));

		ComicTable.ComicRecord one = table.findByName("/sd/comics/One");
		assertEquals("ch3", one.chapterName);
		assertEquals(14, one.picId);
		assertEquals("/sd/comics/Two", table.findLatestByName("/sd/comics/").mangaName);
		assertNull(table.findByName("/sd/comics"));
		assertNull(table.findLatestByName("/sd/other"));
		table.close();
	}
}
