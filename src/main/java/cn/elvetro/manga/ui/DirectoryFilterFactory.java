package cn.elvetro.manga.ui;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the visible folders of the local storage path, one local manga each.
 */
class DirectoryFilterFactory implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isDirectory() && !file.isHidden();
	}
}
