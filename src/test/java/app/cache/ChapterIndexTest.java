package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ChapterIndexTest {

	@Test
	public void pageOfLaterChapterIsFound() {
		ChapterIndex<String> index = new ChapterIndex<String>();
		// the providers add the next chapter at the front and the previous one at the end
		index.addFirst(5, "ch2", 4, 0);
		index.addFirst(9, "ch3", 6, 1);
		index.addLast(0, "ch1", 5, 0);

		ChapterIndex<String>.Position pos = index.find(11);
		assertEquals("ch3", pos.value);
		assertEquals(2, pos.offset);
		assertEquals(6, pos.count);
		assertEquals(1, pos.kind);
		assertEquals("ch1", index.find(4).value);
		assertNull(index.find(15));
		assertNull(index.find(-1));
		assertEquals(9, index.indexOf("ch3"));
		assertEquals(2147483646, index.indexOf("ch9"));
	}
}
