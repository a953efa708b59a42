/*
 * Abstract reader for archives whose open, extract and close steps are native methods of the RAR
 * and ZIP subclasses. The constructor loads entry headers from a sidecar index and passes hasCache
 * to openArchieve. The public callbacks feedFileHeader and feedDataCallBack receive entries and
 * extracted bytes. extractFile must set the output stream before its native counterpart runs, so
 * that feedDataCallBack has somewhere to write.
 */
package cn.elvetro.common.uncompress;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class Archive {
	private static final int PRE_ALLOC_HEADERS = 256;
	private static final int MAX_ALLOC_HEADERS = 8192;

	private int hasCache;
	public int archiveHandleNDK;
	private File file;
	private ArchiveIndex idxLocal;
	private List<FileHeader> fileHeaders = new ArrayList<FileHeader>(PRE_ALLOC_HEADERS);
	private OutputStream os;
	private String password;
	private boolean isEncrypted = false;

	/**
	 * The extension check ignores case. An empty path or any other extension yields null.
	 */
	public static Archive getArchive(String path){
		if (!TextUtils.isEmpty(path)) {
			if(path.toLowerCase().endsWith(".rar")){
				return new ArchiveRar(new File(path));
			}else if(path.toLowerCase().endsWith(".zip")){
				return new ArchiveZip(new File(path));
			}
		}
		return null;
	}

	public Archive(File file, String password) {
		this.file = file;
		this.password = password;
		idxLocal = new ArchiveIndex(file.getAbsolutePath());
		List<FileHeader> headers = idxLocal.loadHeaders();
		// hasCache is 1 only when loadHeaders returned a list, meaning the index matched the
		// archive's path, size and modification time.
		hasCache = headers != null ? 1 : 0;
		if (hasCache != 0) {
			this.fileHeaders.addAll(headers);
		}
	}

	public Archive(File file) {
		this(file, null);
	}

    protected abstract int closeArchieve();

    public void close()
    {
    	closeArchieve();
    }
    
	protected abstract int extractFile(int arcFileHandle,int mode, String password);
	public int extractFile(FileHeader hd, OutputStream os) {
		this.os = os;
		// The header's offset is passed as the handle, and 256*1024 (262144) is passed as the
		// mode.
		return extractFile(hd.offset, 256*1024, password);
	}
	
	public void feedDataCallBack(byte buffer[], int length) {
		try {
			// Data that arrives before any extractFile call, when os is null, is dropped.
			if (os == null) {
				return ;
			}

			os.write(buffer);
		}
		catch (IOException e) {
		}
	}

	public List<FileHeader> getFileHeaders() {
		return fileHeaders;
	}
	
	public void feedFileHeader(ArchiveElement element, int positon) {
		// Entries at position 8192 or higher are left out of both the list and the index.
		if (positon < Archive.MAX_ALLOC_HEADERS) {
			FileHeader h = new FileHeader();
			h.name = element.elementName;
			h.offset = element.archiveOffset;
			h.size = element.size;
			fileHeaders.add(h);
			idxLocal.addHeader(h);
		}
	}

	protected abstract int openArchieve(String fileName, int hasCache, String password);
	
    public int open()
    {
    	int ret = openArchieve(this.file.getAbsolutePath(), hasCache, this.password);
    	// The index is written only after a run without a cache, so it holds the headers fed
    	// during this open.
    	if (hasCache == 0) {
    		idxLocal.saveIndex();
    	}
    	// A return code of 3 marks the archive encrypted. Nothing here resets the flag later.
    	if (ret == 3) {
    		isEncrypted = true;
    	}
    	this.log("open : " + ret);
        return ret;
    }
	
	public void log(String message) {
		Log.d("buka archive", message);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public boolean isEncrypted() {
		return isEncrypted;
	}
}
