package cn.elvetro.manga.ui;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the chapters inside a local manga folder: sub-folders and .buka, .zip or .rar
 * archives.
 */
class ChapterFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		if (file.isHidden()) {
			return false;
		}
		String name = file.getName().toLowerCase();
		return file.isDirectory() || name.endsWith(".buka") || name.endsWith(".zip") || name.endsWith(".rar");
	}
}
