package cn.elvetro.manga.ui;

/**
 * The chapters picked in a download panel changed: how many, and their total size.
 */
public interface DownloadSelectionListener {
	void onSelectionChanged(int count, int totalSize);
}
