package cn.elvetro.manga.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.elvetro.manga.service.ServiceClient;

/**
 * Hands the main service to the picture reader once it is bound.
 */
class ReaderServiceConnection implements ServiceConnection {
	final ActivityViewPicture picture;

	ReaderServiceConnection(ActivityViewPicture picture) {
		this.picture = picture;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		picture.serviceMain = (ServiceClient) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		picture.serviceMain = null;
	}
}
