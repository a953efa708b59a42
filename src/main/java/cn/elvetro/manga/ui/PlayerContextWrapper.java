package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The player's base context: the audio service comes from the application, so the video view
 * does not keep the activity alive through it.
 */
class PlayerContextWrapper extends ContextWrapper {
	final ActivityVideoPlayer activity;

	PlayerContextWrapper(ActivityVideoPlayer activity, Context base) {
		super(base);
		this.activity = activity;
	}

	@Override
	public Object getSystemService(String name) {
		if (Context.AUDIO_SERVICE.equals(name)) {
			return getApplicationContext().getSystemService(name);
		}
		return super.getSystemService(name);
	}
}
