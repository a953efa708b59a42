/*
 * Decodes chapter index files into ComicPages. decodeStream reads a 4-byte header; any other
 * header means the remaining bytes form one encrypted block, which EncryptedZipReader decrypts
 * with a key set from the comic and album (type 0). "VER1" means a hex length, an encrypted block
 * of that length, then gzip-compressed extra JSON (type 1). loadChapter parses type 0 through
 * parseString; for type 1 it merges the extra keys into the index object before parseJson.
 * loadEntry keeps only the hosts and page infos, in a PageIndex.
 */
package app.cache;

import androidx.annotation.NonNull;

import app.support2.EncryptedZipReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLoader {
	public static class DecodeResult {
		public String body;
		public String extra;
		public int type;
	}

	/**
	 * Returns null when len <= 0. Reads until len bytes or the end of the stream. Large lengths
	 * are copied in 1024-byte chunks into a growing buffer, so Integer.MAX_VALUE reads to the end
	 * without allocating that much, and the result is only as long as what was read.
	 */
	private static byte[] readBytes(InputStream s, int len) throws IOException {
		byte[] buf;
		
		if (len <= 0)
			return null;
		
		if (len < 1024) {
			int readLen = 0, curLen;
			buf = new byte[len];
			while (readLen < len && (curLen = s.read(buf, readLen, len-readLen)) != -1) {
				readLen += curLen;
			}
		} else {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			int readLen = 0, curLen;
			
			buf = new byte[1024];
			while (readLen < len
					&& (curLen = s.read(buf, 0, Math.min(1024, len-readLen))) != -1) {
				bs.write(buf, 0, curLen);
				readLen += curLen;
			}
			
			bs.flush();
			buf = bs.toByteArray();  
			bs.close();  
		}

		return buf;
	}

	public static DecodeResult decodeStream(int comic, int album, @NonNull InputStream is) {
		DecodeResult ret;
		EncryptedZipReader reader = null;
		String err;
		byte[] buf;
		
		try {
			reader = new EncryptedZipReader();

			reader.setKey(comic, album);

			buf = readBytes(is, 4);
			if (buf == null || buf.length < 4) {
				return null;
			}
			
			err = new String(buf);
			// Without the "VER1" header the rest of the stream is a single encrypted block
			if (!err.equals("VER1")) {
				buf = readBytes(is, Integer.MAX_VALUE);
				
				if (!reader.parse(buf))
					return null;
				
				err = reader.toString();
				if (err == null || err.length() < 1)
					return null;

				ret = new DecodeResult();
				ret.type = 0;
				ret.body = err;
				return ret;
			}

			// "VER1": 8 hex digits with the encrypted block length, the block, then gzip data
			buf = readBytes(is, 8);
			if (buf == null || buf.length < 8)
				return null;

			err = new String(buf);
			int zipLen = 0;
			try {
				// For example, "0000012C" gives 300; text that is not hex leaves 0, and the next
				// check returns null.
				zipLen = Integer.parseInt(err, 16);
			} catch (NumberFormatException e) {	
			}
			
			if (zipLen == 0)
				return null;
			
			buf = readBytes(is, zipLen);
			if (buf == null || buf.length < zipLen)
				return null;
			
			if (!reader.parse(buf))
				return null;
			
			err = reader.toString();
			if (err == null || err.length() < 1)
				return null;

			String extraStr;
			GZIPInputStream zs;
			ByteArrayOutputStream bs;
			int curLen;
			
			// Everything after the encrypted block is read as gzip data.
			zs = new GZIPInputStream(is);

			bs = new ByteArrayOutputStream();
			
			buf = new byte[128 * 1024];
			while ((curLen=zs.read(buf)) > 0) {
				bs.write(buf, 0, curLen);
			}
			bs.flush();
			// The decompressed bytes are turned into text with the platform default charset.
			extraStr = bs.toString();
			
			bs.close();

			zs.close();
			
			ret = new DecodeResult();
			ret.type = 1;
			ret.body = err;
			ret.extra = extraStr;
			return ret;
			
		} catch (IOException e) {
		}
		
		return null;
	}
	
	public static ComicPages loadChapter(int comic, int album, String path) {
		try {
			String indexJson = null, extraJson = null;
			
			InputStream fs = new BufferedInputStream(new FileInputStream(path));

			DecodeResult ret = decodeStream(comic, album, fs);
			fs.close();
			if (ret == null)
				return null;
			
			if (ret.type == 0) {
				ComicPages pages = new ComicPages();
				if (!pages.parseString(comic, album, ret.body))
					return null;
				return pages;
			} else if (ret.type == 1) {
				indexJson = ret.body;
				extraJson = ret.extra;
				
				JSONObject jResg = null, jUrls = null;
				
				// Invalid index JSON ends the load with null, but invalid extra JSON is ignored
				// and the index is parsed alone.
				try {
					jResg = new JSONObject(indexJson);
				} catch (JSONException e) {
				}
				if (jResg == null)
					return null;
				
				try {
					jUrls = new JSONObject(extraJson);
				} catch (JSONException e) {
				}
				// Merge the extra keys into the index object
				if (jUrls != null) {
					try {
						Iterator<String> iK = jUrls.keys();
						while(iK.hasNext()) {
							String key = iK.next();
							Object val = jUrls.get(key);
							// Extra keys overwrite index keys of the same name.
							jResg.put(key, val);
						}
					} catch(JSONException e) {
					}
				}

				ComicPages pages = new ComicPages();
				if (!pages.parseJson(comic, album, jResg))
					return null;
				return pages;
			}
			
		} catch (Exception e) {
		}
		return null;
	}
	
	public static PageIndex loadEntry(int comic, int album, String path) {
		ComicPages pages = loadChapter(comic, album, path);
		if (pages == null)
			return null;
    	
    	return new PageIndex(pages.resourceHosts, pages.pageInfos);
	}
}
