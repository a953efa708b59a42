/*
 * An Android shared-memory file whose output stream writes bytes one after another, starting at
 * offset zero.
 */
package app.support2;

import android.os.MemoryFile;

import java.io.IOException;
import java.io.OutputStream;

public class MemoryFileWriter extends MemoryFile {
	public MemoryFileWriter(String contents, int length)
			throws IOException {
		super(null, length);
	}

	@Override
	public OutputStream getOutputStream() {
		return new MemoryOutputStream();
	}

	private class MemoryOutputStream extends OutputStream {
		private int position = 0;

		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			// Writes at the current position, then advances it, but never past the file's length.
			writeBytes(buffer, offset, position, count);
			position += count;
			if (position >= length()) {
				position = length();
			}
		}

		@Override
		public void write(int oneByte) throws IOException {
			// The one-byte buffer is allocated once and reused for every single-byte write.
			if (buffer == null) {
				buffer = new byte[1];
			}
			buffer[0] = (byte) oneByte;
			write(buffer, 0, 1);
		}

		private byte[] buffer;
	}
}
