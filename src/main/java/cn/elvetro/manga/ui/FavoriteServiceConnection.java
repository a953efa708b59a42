package cn.elvetro.manga.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.elvetro.manga.service.ServiceBinder;

/**
 * Takes the download module from the main service for the favourites tab.
 */
class FavoriteServiceConnection implements ServiceConnection {
	final ActivityFavorite activity;

	FavoriteServiceConnection(ActivityFavorite activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.downloadService = ((ServiceBinder) service).getDataService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.downloadService = null;
	}
}
