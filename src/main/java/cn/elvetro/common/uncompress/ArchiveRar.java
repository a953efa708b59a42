/*
 * RAR backend: its static block loads the "jnirar" native library once, and it implements
 * Archive's open, extract and close hooks as native methods.
 */
package cn.elvetro.common.uncompress;

import java.io.File;

import app.util.BukaUtils;

public class ArchiveRar extends Archive {
	static {
		BukaUtils.loadLibrary("jnirar");
	}
	
	public ArchiveRar(File file) {
		super(file);
	}

	@Override
	protected native int closeArchieve();
	
	@Override
	protected native int extractFile(int arcFileHandle, int mode, String password);
	
	@Override
	protected native int openArchieve(String fileName, int hasCache, String password);
}
