package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.FileEntry;

/**
 * Follows the browsed directory of the local manga screen (path line and last-read info) and
 * opens a selected book in the local reader.
 */
class LocalMangaFileListCallback implements ViewLocalFileList.FileListCallback {
	final ActivityLocalManga2 activity;

	LocalMangaFileListCallback(ActivityLocalManga2 activity) {
		this.activity = activity;
	}

	@Override
	public void onFileSelected(FileEntry file) {
		ActivityLocalReader.startFromFile(activity, file.path, "");
	}

	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onLoadFinished() {
	}

	@Override
	public void onPathChanged(String path, String name, String prevPath) {
		activity.currentPath = path;
		activity.pathView.setText(path);
		activity.loadFileInfo();
		activity.updateInfoView();
	}
}
