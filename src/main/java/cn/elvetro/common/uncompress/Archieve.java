package cn.elvetro.common.uncompress;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Archieve {
	static {
		// The native archive library must be loaded before any native method of this class runs;
		// it loads once, when the class initializes.
		System.loadLibrary("jnirar");
	}
	
	// Handle of the opened archive, managed by the native library
	public int __archieveHandleNDK;
	private List _fileHeaders = new ArrayList();
	private HashMap _name2Index = new HashMap();
	private File _file;
	private OutputStream _os;

	/**
	 * The archive opens right here, so a constructed instance is already backed by a native handle
	 * until close is called.
	 */
	public Archieve(File archiefile) {
		_file = archiefile;
		openArchieve(_file.getAbsolutePath());
	}
	
	public void close(){
		closeArchieve();
	}

	/**
	 * Entries are found by name, so of two entries sharing a name, the later one reported by
	 * native code wins; an unknown name writes nothing.
	 */
	public void extractFile(FileHeader hd, OutputStream os) {
		Integer index = (Integer) _name2Index.get(hd.name);
		if (index != null) {
			// The stream stays set after extraction, so a later feedDataCallBack writes to it as
			// well.
			_os = os;
			int offset = ((FileHeader) _fileHeaders.get(index)).offset;
			// The second argument is passed to native code as a block size of 262144 bytes.
			extractFile(offset, 256*1024);
		}
	}
	
	// Called from native code with a block of extracted data
	public void feedDataCallBack(byte[] data, int size){
		try {
			if(_os!=null)
				_os.write(data);
		} catch (IOException e) {
		}
	}
	
	// Called from native code for each entry of the archive
	public void feedFileHeader(ArchieveElement rarHeader, int index){
		// The header list index comes from native code; List.add(index, ...) throws unless indices
		// arrive in order from 0.
		FileHeader hd = new FileHeader();
		hd.name = rarHeader.elementName;
		hd.offset = rarHeader.archieveOffset;
		hd.size = rarHeader.size;
		_fileHeaders.add(index, hd);
		_name2Index.put(hd.name, index);
	}
	
	 public List getFileHeaders(){
		 return _fileHeaders;
	 }
	 
	 private native ArchieveElement[] openArchieve(String path);
	 private native void closeArchieve();
	 private native boolean extractFile(int offset, int size);
}
