package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.elvetro.manga.logic.LocalDatabase;
import cn.elvetro.manga.logic.MangaRecord;

/**
 * The long-press menu of the history list: clear all, delete the pressed entry, or open its
 * bookmarks.
 */
class HistoryActionListener implements DialogInterface.OnClickListener {
	final ActivityHistory activity;

	HistoryActionListener(ActivityHistory activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			LocalDatabase localDB = new LocalDatabase();
			if (localDB.open(activity)) {
				MangaRecord[] histories = localDB.getHistories();
				if (histories != null) {
					for (MangaRecord r : histories) {
						localDB.deleteHistory(r.id);
					}
				}
				localDB.close();
			}
			activity.refreshList();
			break;
		case 1:
			ActivityHistory.removeHistory(activity, activity.longPressedId);
			break;
		case 2:
			Intent i = new Intent(activity, ActivityBookmark.class);
			Bundle b = new Bundle();
			b.putInt("mangaid", activity.longPressedId);
			b.putBoolean("fromViewPic", false);
			i.putExtras(b);
			activity.startActivity(i);
			break;
		}
	}
}
