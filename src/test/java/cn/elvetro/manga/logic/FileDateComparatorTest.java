package cn.elvetro.manga.logic;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDateComparatorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void newestDateFirstAndUndatedLast() throws Exception {
		File[] files = {
				tmp.newFile("notes"),
				tmp.newFile("2019-05-02"),
				new File(tmp.getRoot(), "2030-01-01"),
				tmp.newFile("2021-11-30.log"),
				tmp.newFile("2020-01-15"),
		};
		Arrays.sort(files, new FileDateComparator());
		assertEquals("2021-11-30.log", files[0].getName());
		assertEquals("2020-01-15", files[1].getName());
		assertEquals("2019-05-02", files[2].getName());
		assertEquals(0, new FileDateComparator().compare(files[3], files[4]));
	}
}
