/*
 * Caches an archive's entry list in a Properties file at the archive path plus ".idx". addHeader
 * builds "name;size;offset|" records in memory, and saveIndex writes them along with the archive's
 * path, length and last-modified time. loadHeaders parses the records back only when all three
 * values still match the file on disk; otherwise it returns null.
 */
package cn.elvetro.common.uncompress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ArchiveIndex {
	private String archivePath;
	private String indexPath;
	private Properties properties;

	/**
	 * Example of the built string: "a.jpg;1024;0|b.jpg;2048;1024|".
	 */
	private StringBuffer indexData = new StringBuffer();
	private int headerCount = 0;
	private List<FileHeader> headers;
	private boolean sorted;

	public ArchiveIndex(String pathName) {
		this.archivePath = pathName;
		this.indexPath = pathName + ".idx";
		this.properties = new Properties();
	}
	
	public void addHeader(FileHeader header) {
		indexData.append(header.name + ";");
		indexData.append(Long.toString(header.size) + ";");
		indexData.append(Long.toString(header.offset)).append("|");
		headerCount++;
	}

	/**
	 * Produces the same record and count as addHeader.
	 */
	public void appendHeader(FileHeader header) {
		indexData.append(header.name + ";");
		indexData.append(Long.toString(header.size) + ";");
		indexData.append(Long.toString(header.offset) + "|");
		headerCount++;
	}

	public List<FileHeader> loadHeaders() {
		// A second call after a successful load returns null, not the cached list.
		if (headers != null) {
			return null;
		}
		File f = new File(indexPath);
		if (f.isFile() == false) {
			return null;
		}
		try {
			properties.load(new FileInputStream(f));
			File af = new File(archivePath);
			String propName = properties.getProperty("arcName");
			// A missing arcName gives a null propName. The resulting exception is caught below and
			// returns null.
			if (propName.compareTo(archivePath) != 0) {
				return null;
			}
			try {
				// arcSize is parsed as an int, so a length above Integer.MAX_VALUE fails here and
				// returns null.
				int idxSize = Integer.parseInt(properties.getProperty("arcSize"), 10);
				if (idxSize != af.length()) {
					return null;
				}

				long idxLastModify = Long.parseLong(properties.getProperty("arcLastModify"), 10);
				if (idxLastModify != af.lastModified()) {
					return null;
				}
			}
			catch (NumberFormatException e) {
				return null;
			}

			String data = properties.getProperty("idxData");
			// split drops the trailing empty piece: "a;1;0|b;2;1|" gives two records. An empty
			// idxData gives one empty record, which fails the length check.
			String headerData[] = data.split("\\|");
			headers = new ArrayList<FileHeader>();
			for (int i = 0; i < headerData.length; ++i) {
				FileHeader h = new FileHeader();
				String propData = headerData[i];
				String her[] = propData.split(";");
				// A single malformed record discards the whole list.
				if (her.length != 3) {
					headers = null;
					return null;
				}
				h.name = her[0];
				// size is parsed as an int even though FileHeader.size is a long.
				h.size = Integer.parseInt(her[1], 10);
				h.offset = Integer.parseInt(her[2], 10);
				headers.add(i, h);
			}
		}
		catch (Exception e) {
			headers = null;
			return null;
		}
		return headers;
	}
	
	public boolean isSorted() {
		// The value comes from whatever properties were last loaded or set. Any trimmed value
		// other than "0" counts as sorted.
		String sm = properties.getProperty("sorted");
		if (sm == null) {
			return false;
		}
		return sm.trim().compareTo("0") != 0;
	}

	public boolean canReadIndex() {
		File f = new File(indexPath);
		try {
			// Loading fills the shared properties object as a side effect.
			properties.load(new FileInputStream(f));
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	public void saveIndex() {
		try {
			File af = new File(archivePath);
			File idx = new File(indexPath);
			// These three values are what loadHeaders later compares against the archive.
			properties.setProperty("arcName", archivePath);
			properties.setProperty("arcSize", Long.toString(af.length()));
			properties.setProperty("arcLastModify", Long.toString(af.lastModified()));
			properties.setProperty("idxCount", Long.toString(headerCount));
			properties.setProperty("idxData", indexData.toString());
			properties.setProperty("sorted", this.sorted ? "1" : "0");
			properties.store(new FileOutputStream(idx), "arcidx");
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}
}
