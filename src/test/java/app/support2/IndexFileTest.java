package app.support2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void putInt(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	private static void putString(ByteArrayOutputStream out, String s) {
		out.write(s.getBytes(), 0, s.length());
		out.write(0);
	}

	private File write(byte[] data) throws Exception {
		File f = tmp.newFile();
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(data);
		fos.close();
		return f;
	}

	/** A .buka file of manga 12, chapter 34, with entries "1.jpg" and "2.jpg". */
	private static byte[] bukaFile() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('b');
		out.write('u');
		out.write('k');
		out.write('a');
		putInt(out, 4 + 12 + 6);
		putInt(out, 1);
		putInt(out, 12);
		putInt(out, 34);
		putString(out, "Title");
		// index table: 4 + 2 * (8 + 6) bytes, data follows at 4 + 22 + 32 = 58
		putInt(out, 4 + 28);
		putInt(out, 58);
		putInt(out, 3);
		putString(out, "1.jpg");
		putInt(out, 61);
		putInt(out, 2);
		putString(out, "2.jpg");
		out.write(new byte[] {'a', 'b', 'c', 'x', 'y', 'z'}, 0, 6);
		return out.toByteArray();
	}

	private static String readAll(InputStream is) throws Exception {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = is.read()) != -1) {
			sb.append((char) c);
		}
		is.close();
		return sb.toString();
	}

	@Test
	public void entriesAreReadFromTheirOwnWindow() throws Exception {
		IndexFile index = new IndexFile();
		assertTrue(index.loadFromFile(write(bukaFile()).getPath()));
		assertEquals(12, index.count);
		assertEquals(34, index.flags);
		assertEquals("Title", index.title);
		assertEquals("abc", readAll(index.openEntry("1.jpg")));
		assertEquals("xy", readAll(index.openEntry("2.jpg")));
		assertNull(index.openEntry("3.jpg"));
	}

	@Test
	public void otherFilesAreRejected() throws Exception {
		byte[] data = bukaFile();
		data[0] = 'B';
		IndexFile index = new IndexFile();
		assertFalse(index.loadFromFile(write(data).getPath()));
		assertFalse(index.containsEntry("1.jpg"));
		data = bukaFile();
		data[8] = 2;
		assertFalse(index.loadFromFile(write(data).getPath()));
	}
}
