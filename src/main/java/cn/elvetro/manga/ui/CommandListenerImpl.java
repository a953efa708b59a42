package cn.elvetro.manga.ui;

import android.content.Intent;

import cn.elvetro.manga.logic.PageCallback;

/**
 * The commands of the player's menu and loading screen: 100 back, 101 continuous playback on or
 * off, 102 reload, 103 network test, 202 replay, 500 quality menu, 601 play or pause; a moved
 * seek bar seeks.
 */
class CommandListenerImpl implements PageCallback {
	final ActivityVideoPlayer activity;

	CommandListenerImpl(ActivityVideoPlayer activity) {
		this.activity = activity;
	}

	@Override
	public void onIndexChanged(int command) {
		switch (command) {
			case 100:
				activity.finish();
				break;
			case 101:
				activity.continuousPlayback = !activity.continuousPlayback;
				activity.menuView.setContinuousPlayback(activity.continuousPlayback);
				break;
			case 102:
				activity.playbackState.reload(true);
				break;
			case 103: {
				Intent intent = new Intent(activity, ActivityNetConnectTest.class);
				intent.putExtra("extra_mid", activity.mediaId);
				intent.putExtra("extra_cid", activity.cid);
				activity.startActivity(intent);
				break;
			}
			case 202:
				activity.videoView.seekTo(0);
				activity.videoView.start();
				break;
			case 500:
				activity.showQualityMenu();
				break;
			case 601:
				if (activity.videoView.isPlaying()) {
					activity.playbackState.pause();
				} else {
					activity.videoView.start();
				}
				activity.menuView.setPlaybackState(activity.videoView.isPlaying());
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemChanged(int index) {
		activity.videoView.seekTo(index);
		activity.playbackState.position = index;
	}
}
