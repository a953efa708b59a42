/*
 * Wraps either a plain File or a DocumentFile from the Storage Access Framework behind one type.
 * It records path, name, extension, a kind bit and, for directories, a child count. Constructors
 * pick the backing object. detectKind then classifies files by suffix against the sorted tables
 * below, while directories get kind 1. listChildren builds an entry for each child, keeps those
 * whose kind matches a bit mask, and sorts them with ShelfComparator.
 */
package cn.elvetro.manga.logic;

import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import app.cache.ShelfComparator;
import app.support2.DocumentUtils;
import app.util.BukaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileEntry {
	private File file;
	private DocumentFile docFile;
	public String path;
	/**
	 * Bit value: 1 for a directory, 2 for an image, 4 for an archive, 0 for an unrecognised file;
	 * it is tested against the mask passed to listChildren.
	 */
	public int kind=0;
	public String name;
	public String extension;
	public int childCount;
	
	static public String allSuffixes[]={
		".jpeg",".jpg",".jpg.view",".png",".bmp",".gif",".tif",".webp",".buk",".bup",".bup.view",".rar",".zip",".buka"
	};
	static public String directoryTypes[]={
		"directory"
	};
	static public String imageSuffixes[]={
		".jpeg",".jpg",".jpg.view",".png",".bmp",".gif",".tif",".webp",".buk",".bup",".bup.view"
	};
	static public String archiveSuffixes[]={
		".rar",".zip",".buka"
	};
	static public String noneTypes[]={
		"none"
	};
	static public int[] typeFlags={
		1,
		2,
		4,
		8
	};
	static public String[][] typeGroups={
		directoryTypes,imageSuffixes,archiveSuffixes,noneTypes
	};
	
	static{
		// binarySearch in detectKind only gives correct answers on sorted arrays.
		Arrays.sort(allSuffixes);
		Arrays.sort(directoryTypes);
		Arrays.sort(imageSuffixes);
		Arrays.sort(archiveSuffixes);
		Arrays.sort(noneTypes);
	}
	
	public FileEntry(String fileName){
		// Content URIs go through DocumentUtils; anything else is treated as a file-system path.
		if (DocumentUtils.isContentUri(fileName)) {
			Uri uri = Uri.parse(fileName);
			docFile = DocumentUtils.getDocumentFile(uri);
			loadDocument(docFile);
		} else {
			file = new File(fileName);
			path = file.getAbsolutePath();
			name = file.getName();
			if (file.isFile()) {
				detectKind();
				childCount = 0;
			} else {
				extension = "directory";
				kind = 1;
				String[] fixnames = file.list();
				childCount = fixnames != null ? fixnames.length : 0;
			}
		}
	}
	
	public FileEntry(File afile){
		file=afile;
		path = afile.getAbsolutePath();
		name=afile.getName();
		if (afile.isFile()){
			detectKind();
			childCount=0;
		}else{
			extension="directory";
			kind=1;
			String[] fixnames=afile.list();
			childCount=fixnames!=null?fixnames.length:0;
		}
	}
	
	public FileEntry(DocumentFile afile){
		docFile = afile;
		loadDocument(docFile);
	}
	
	private void loadDocument(DocumentFile file) {
		path = file.getUri().toString();
		name = file.getName();
		if (file.isFile()) {
			detectKind();
			childCount = 0;
		} else {
			extension = "directory";
			kind = 1;
			DocumentFile[] df = file.listFiles();
			childCount = df.length;
		  String[] uris = new String[df.length];
		  for(int i = 0; i < df.length; ++i) {
		  	uris[i] = df[i].getUri().toString();
		  }
		  childCount = df != null ? df.length : 0;
		}
	}
	
	public FileEntry getParent() {
		if (docFile != null) {
			DocumentFile file = docFile.getParentFile();
			// At the root the entry returns itself rather than null, so a loop that climbs parents
			// must compare against the current entry to stop.
			return file == null ? this : new FileEntry(file);
		} else {
			String pathName = file.getParent();
			return TextUtils.isEmpty(pathName) ? this : new FileEntry(pathName);
		}
	}
	
	public boolean isDirectory() {
		if (docFile != null) {
			return docFile.isDirectory();
		}
		return file.isDirectory();
	}
	
	public boolean isFile() {
		if (docFile != null) {
			return docFile.isFile();
		}
		return file.isFile();
	}
	
	public List<FileEntry> listChildren(int typeFlag) {
		List<FileEntry> result = new ArrayList<>();
		if (docFile != null) {
			DocumentFile[] dfs = docFile.listFiles();
			if(dfs != null) {
				for(DocumentFile cdf: dfs) {
					FileEntry fe=new FileEntry(cdf);
					// Kind 0 entries never pass any mask; e.g. typeFlag 3 keeps directories and
					// images but drops archives.
					if ((fe.kind&typeFlag)!=0) {
						result.add(fe);
					}
				}
			}
		} else {
			File[] files = file.listFiles();
			if (files != null) {
				for (File cfile : files) {
					FileEntry fe = new FileEntry(cfile);
					if ((fe.kind & typeFlag) != 0) {
						result.add(fe);
					}
				}
			}
		}

		try {
			Collections.sort(result, new ShelfComparator(path));
		}catch(IllegalArgumentException e) {
			e.printStackTrace();
		}

		return result;
	}

	public void detectKind() {
		int dotPos = name.lastIndexOf('.');
		// A name with no dot, with a leading dot such as ".nomedia", or with a trailing dot gets
		// extension "none" and kind 0.
		if (dotPos == -1 || dotPos == 0 || dotPos >= name.length() - 1) {
			extension = "none";
			kind = 0;
			return;
		}

		// Only the text from the last dot counts, lower-cased, so "Page01.JPG" yields ".jpg" and
		// kind 2.
		extension = name.substring(dotPos);
		extension = extension.toLowerCase();

		if (Arrays.binarySearch(imageSuffixes, extension) >= 0) {
			kind = 2;
		} else {
			// Archives get kind 4 only when BukaUtils.isAndroidQOrLater() is false. Otherwise, as
			// for any unknown suffix, kind is left unchanged, which is 0 on a fresh entry.
			if (Arrays.binarySearch(archiveSuffixes, extension) >= 0 && !BukaUtils.isAndroidQOrLater()) {
				kind = 4;
			}
		}
	}
}
