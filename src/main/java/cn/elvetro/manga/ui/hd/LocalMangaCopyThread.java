/*
 * A background thread that, when the local manga's file exists, deletes the entry in the thumbnail
 * directory that has the same file name.
 */
package cn.elvetro.manga.ui.hd;

import cn.elvetro.manga.logic.FileEntry;
import cn.elvetro.manga.logic.PathConfig;

import app.support2.FileUtil;

import java.io.File;

class LocalMangaCopyThread extends Thread {

	final FileEntry localManga;
	
	LocalMangaCopyThread(HDViewLocalMangaGrid owner, FileEntry localManga) {
		this.localManga = localManga; 
	}

	@Override
	public void run() {
		File file = new File(localManga.path);
		if (!file.exists()) {
			return;
		}
		
		String fileName = file.getName();
		final String thumbPath = PathConfig.getThumbDir() + "/" + fileName;
		
		FileUtil.deletePath(thumbPath);
	}
}
