package app.support2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class EncryptedZipReaderTest {

	/** "AKUB" then a zip holding other.txt and index.dat, XORed with key2 then key1 (little-endian). */
	private static byte[] container(int key1, int key2) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {0x41, 0x4B, 0x55, 0x42});
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("other.txt"));
		zip.write("no".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("index.dat"));
		zip.write("{\"pics\":3}".getBytes("UTF-8"));
		zip.close();
		byte[] data = out.toByteArray();
		for (int i = 4; i < data.length; ++i) {
			int k = (i - 4) % 8 < 4 ? key2 : key1;
			data[i] ^= (byte) (k >> (8 * ((i - 4) % 4)));
		}
		return data;
	}

	@Test
	public void indexEntryIsDecryptedWithTheChapterKey() throws Exception {
		EncryptedZipReader reader = new EncryptedZipReader();
		reader.setKey(0x12345, 0x6789a);
		assertTrue(reader.load(new ByteArrayInputStream(container(0x12345, 0x6789a))));
		assertEquals("{\"pics\":3}", reader.toString());

		reader = new EncryptedZipReader();
		reader.setKey(0x6789a, 0x12345);
		assertFalse(reader.parse(container(0x12345, 0x6789a)));
		byte[] plainZip = container(0, 0);
		plainZip[0] = 'P';
		reader.setKey(0, 0);
		assertFalse(reader.parse(plainZip));
	}
}
