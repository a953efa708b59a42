package cn.elvetro.manga.ui;

import org.json.JSONException;
import org.json.JSONObject;

import cn.elvetro.manga.logic.MangaApi;

/**
 * Records a changed vote of the rating screen on the server; runs on its own thread.
 */
class RateSubmitTask implements Runnable {
	final ActivityRate activity;
	final int mid;
	final int oldRating;
	final int newRating;

	RateSubmitTask(ActivityRate activity, int mid, int oldRating, int newRating) {
		this.activity = activity;
		this.mid = mid;
		this.oldRating = oldRating;
		this.newRating = newRating;
	}

	@Override
	public void run() {
		JSONObject object = new JSONObject();
		try {
			object.put("f", "func_mangarate");
			object.put("mid", mid);
			object.put("handle", "record");
			object.put("oldrate", oldRating);
			object.put("newrate", newRating);
		} catch (JSONException e) {
			return;
		}
		new MangaApi().postToServer(object.toString());
	}
}
