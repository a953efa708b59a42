package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.TextView;

/**
 * The pause/continue button of a chapter in the download list: a running or waiting chapter is
 * paused, any other one is resumed once the network mode allows it.
 */
class DownloadButtonListener implements View.OnClickListener {
	final ViewDownloadList list;
	final TextView button;
	final ViewDownloadList.DownloadItem item;

	DownloadButtonListener(ViewDownloadList list, TextView button, ViewDownloadList.DownloadItem item) {
		this.list = list;
		this.button = button;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (list.clickCallback == null)
			return;
		ActivityDownloadManager manager = (ActivityDownloadManager) list.clickCallback;
		if (item.status == 1 || item.status == 2 || item.status == 3) {
			manager.pauseItem(item.chapterId);
			list.setTextContinue(button);
		} else {
			DownloadQualityDialog.showQualityDialog(manager, 0, item.chapterId, false, manager);
		}
	}
}
