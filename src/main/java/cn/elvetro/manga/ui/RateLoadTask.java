package cn.elvetro.manga.ui;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.MangaApi;

/**
 * Loads the vote counts of one manga (one per score, 1 to 5) for the rating screen.
 */
class RateLoadTask extends AsyncTask<Object, Void, int[]> {
	final ActivityRate activity;
	final int mid;

	RateLoadTask(ActivityRate activity, int mid) {
		this.activity = activity;
		this.mid = mid;
	}

	@Override
	protected void onPreExecute() {
		activity.statusBox.showLoading();
	}

	@Override
	protected int[] doInBackground(Object... params) {
		JSONObject cmd = new JSONObject();
		try {
			cmd.put("f", "func_mangarate");
			cmd.put("mid", mid);
			cmd.put("handle", "query");
		} catch (JSONException e) {
			return null;
		}
		JSONObject response = BukaUtils.parseJsonObject(new MangaApi().postToServer(cmd.toString()));
		if (response == null || BukaUtils.optInt(response, "ret", -1) != 0) {
			return null;
		}
		JSONArray rates = BukaUtils.optJsonArray(response, "rates");
		int[] counts = new int[5];
		for (int i = 0; rates != null && i < counts.length && i < rates.length(); i++) {
			counts[i] = rates.optInt(i, 0);
		}
		return counts;
	}

	@Override
	protected void onPostExecute(int[] counts) {
		if (counts == null) {
			activity.statusBox.showErrorWithRetry(R.string.main_load_failed, R.string.ui_load_no_network, 0);
			return;
		}
		activity.counts = counts;
		activity.statusBox.hideBox();
		activity.refreshStats();
	}
}
