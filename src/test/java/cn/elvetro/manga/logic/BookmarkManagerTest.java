package cn.elvetro.manga.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookmarkManagerTest {

	@Test
	public void bookmarksAreKeptPerPageAndRemovedOneByOne() {
		BookmarkManager manager = new BookmarkManager();
		assertTrue(manager.open(RuntimeEnvironment.getApplication()));
		assertTrue(manager.addBookmark(5, 20, 7, 2, "Book", "Ch 2"));
		assertTrue(manager.addBookmark(5, 10, 3, 1, "Book", null));
		assertTrue(manager.addBookmark(5, 10, 9, -1, "Book", "Ch 1"));
		assertFalse(manager.addBookmark(5, 10, 3, 1, "Book", "again"));
		manager.addBookmark(6, 10, 1, 1, "Other", "x");

		BookmarkManager.Bookmark[] marks = manager.getBookmarks(5);
		assertEquals(3, marks.length);
		assertEquals(10, marks[0].cid);
		assertEquals(3, marks[0].pid);
		assertNull(marks[0].chapterName);
		assertEquals(-1, marks[1].cindex);
		assertEquals("Ch 2", manager.getBookmark(5, 20, 2).chapterName);
		assertEquals(9, manager.getLatestBookmark(5, 10, 9).pid);

		assertTrue(manager.removeBookmark(5, 20, 7, 2));
		assertNull(manager.getBookmark(5, 20, 2));
		assertTrue(manager.removeBookmarksByMid(5));
		assertNull(manager.getBookmarks(5));
		assertEquals(1, manager.getBookmarks(6).length);
		manager.close();
	}
}
