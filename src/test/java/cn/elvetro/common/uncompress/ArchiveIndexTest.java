package cn.elvetro.common.uncompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveIndexTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static FileHeader header(String name, long size, int offset) {
		FileHeader h = new FileHeader();
		h.name = name;
		h.size = size;
		h.offset = offset;
		return h;
	}

	private static void write(File f, String text) throws Exception {
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(text.getBytes("UTF-8"));
		fos.close();
	}

	@Test
	public void savedIndexIsReusedUntilTheArchiveChanges() throws Exception {
		File archive = tmp.newFile("book.zip");
		write(archive, "zipdata");
		ArchiveIndex index = new ArchiveIndex(archive.getPath());
		index.addHeader(header("01.jpg", 1200, 3));
		index.appendHeader(header("02.jpg", 800, 4));
		index.setSorted(true);
		index.saveIndex();

		ArchiveIndex again = new ArchiveIndex(archive.getPath());
		List<FileHeader> headers = again.loadHeaders();
		assertEquals(2, headers.size());
		assertEquals("02.jpg", headers.get(1).name);
		assertEquals(800, headers.get(1).size);
		assertEquals(4, headers.get(1).offset);
		assertTrue(again.isSorted());

		write(archive, "zipdata, rewritten");
		assertNull(new ArchiveIndex(archive.getPath()).loadHeaders());
		assertNull(new ArchiveIndex(tmp.newFile("other.zip").getPath()).loadHeaders());
	}
}
