/*
 * Parses an indexed archive laid out as a four-byte "buka" tag, then a length-prefixed header,
 * then a length-prefixed table that maps keys to byte spans. The header's version must be 1 and is
 * followed by count, flags and title. loadFromFile remembers the file and fills the entry map
 * through load; openEntry later reopens that file and returns a stream limited to one entry's
 * span. Integers are four-byte little-endian, and strings are UTF-8 ending at a zero or 0xff byte.
 * openEntry returns null until loadFromFile has set the file, because load alone never sets it.
 */
package app.support2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class IndexFile {

	/**
	 * Combines four bytes low byte first, so 0x10 0x00 0x00 0x00 gives 16; with fewer than four
	 * bytes available, or on an I/O error, it returns nDefault.
	 */
	public static int readInt(InputStream is, int nDefault)
	{
		byte[] intValue = null;
		try {
			if (is.available() >= 4) {
				intValue = new byte[4];
				is.read(intValue, 0, 4);
			}
		} catch (IOException e) {
			intValue = null;
		}

		if (intValue == null)
			return nDefault;

		return ( 
				  (unsignedByte(intValue[3]) << 24) |
				  (unsignedByte(intValue[2]) << 16) |
				  (unsignedByte(intValue[1]) << 8) |
				  (unsignedByte(intValue[0]))
		);
	}
	
	/**
	 * Consumes bytes up to and including a zero or 0xff terminator; 1024 bytes without one, or an
	 * I/O error, yields an empty string.
	 */
	public static String readString(InputStream is)
	{
		byte[] buf = new byte[1024];
		int i = 0;
		try {
			while (i < 1024 && is.available() > 0)
			{
				byte c = (byte) is.read();
				if (c == 0 || c == (byte)0xff)
					break;
				buf[i] = c;
				++i;
			}
		} catch (IOException e) {
			return ""; 
		}
		if (i == 1024) {
			// string too long
			return "";
		}
		try {
			return new String(buf, 0, i, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}
	
	public void clear() {
		file = null;
		entries.clear();
	}
	
	public InputStream openEntry(String key) {
		if (file == null)
			return null;
		
		// The span holds the entry's offset from the file start in startMillis and its byte length
		// in endMillis.
		TimeSpan ts = entries.get(key);
		if (ts == null)
			return null;
		
		InputStream is = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			is = new BoundedStream(fis, ts.startMillis, (int)ts.endMillis);
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		
		return is;
	}
	
	public boolean containsEntry(String key) {
		return entries.get(key) != null;
	}
	
	public boolean load(InputStream is) {
		boolean ret = false;

		byte[] buf = null;
		try {
			if (is.available() >= 4) {
				buf = new byte[4];
				is.read(buf, 0, 4);
			}
		} catch (IOException e) {
			buf = null;
		}
		String sFlag = "";
		if (buf != null) {
			try {
				sFlag = new String(buf, "utf-8");
			} catch (UnsupportedEncodingException e) {
				sFlag = "";
			}
		} 
		if (!sFlag.equals("buka")) {
			return ret;
		}

		try {
			// the stored length includes its own 4 bytes
			int headerLength = readInt(is, 0);

			if (headerLength == 0) {
				// invalid file format
				return ret;
			}
			// The header reader covers only what follows the length field, hence the minus four: a
			// stored length of 20 leaves 16 bytes.
			LimitedInputStream lis = new LimitedInputStream(is, 0, headerLength - 4);

			boolean bHeaderValid = false;
			int nValue = 0;
			nValue = readInt(lis, 0);
			this.version = nValue;
			if (nValue == 1) {
				// valid!
				nValue = readInt(lis, 0);
				this.count = nValue;
				nValue = readInt(lis, 0);
				this.flags = nValue;

				this.title = 
					readString(lis);
				
				bHeaderValid = true;
			}

			if (bHeaderValid == true) {
				// Skipping the unread header bytes leaves the underlying stream at the index
				// table's length field.
				lis.skip(lis.available());
			} else {
				return ret;
			}
			
			// read index table
			int indexLength = readInt(is, 0);
			if (indexLength == 0) {
				// invalid!
				return ret;
			}
			
			LimitedInputStream lisIndex = new LimitedInputStream(is, 0, indexLength - 4);
			while (lisIndex.available() > 0)
			{
				TimeSpan ts = new TimeSpan();

				nValue = readInt(lisIndex, 0);
				ts.startMillis = nValue;
				// A zero offset, zero length or empty key ends the table early, keeping the
				// entries read so far.
				if (ts.startMillis == 0)
					break;
				
				nValue = readInt(lisIndex, 0);
				ts.endMillis = nValue;
				if (ts.endMillis == 0)
					break;

				String key = readString(lisIndex);
				
				if (key.equals(""))
					break;
				
				entries.put(key, ts);
			}
			
			ret = true;
			
			lis.c = null;
			lisIndex.c = null;
		} catch (IOException e) {
		}
		return ret;
	}
	
	public boolean loadFromFile(String path) {
		boolean ret = false;
		
		File f = new File(path);
		file = null;
		entries.clear();
		file = f;
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			
			ret = load(bis);
			
			bis.close();
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
		return ret;
	}


	public static int unsignedByte(byte b)
	{
		if (b < 0)
			return 256 + (int) b; 
		else
			return (int)b;
	}

	File file = null;
	Map<String, TimeSpan> entries = new HashMap<String, TimeSpan>();

	public int version = 0;
	public int count = 0;
	public int flags = 0;
	public String title = "";
}
