package cn.elvetro.manga.ui;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.MangaApi;

/**
 * Loads the category groups (func_getcategory) of the panel's type and shows each group as one
 * row of pictures; a tap on a picture opens its category list (item type 2).
 */
class WallmapLoadTask extends AsyncTask<Void, Void, JSONArray> {
	final ActivityWallmapPanel activity;

	WallmapLoadTask(ActivityWallmapPanel activity) {
		this.activity = activity;
	}

	@Override
	protected JSONArray doInBackground(Void... params) {
		JSONObject cmd = new JSONObject();
		try {
			cmd.put("f", "func_getcategory");
			cmd.put("type", activity.panelType);
		} catch (JSONException e) {
			return null;
		}
		JSONObject response = BukaUtils.parseJsonObject(new MangaApi().postToServer(cmd.toString()));
		if (response == null || BukaUtils.optInt(response, "ret", -1) != 0) {
			return null;
		}
		return BukaUtils.optJsonArray(response, "groups");
	}

	@Override
	protected void onPostExecute(JSONArray groups) {
		if (activity.wallmapView == null) {
			return;
		}
		if (groups == null) {
			activity.downloadStatusBox.showErrorWithRetry(R.string.main_load_failed, R.string.ui_load_no_network, 0);
			return;
		}
		for (int i = 0; i < groups.length(); i++) {
			JSONArray items = BukaUtils.optJsonArray(BukaUtils.optJsonObjectAt(groups, i), "items");
			if (items == null) {
				continue;
			}
			PictureInfo[] pictures = new PictureInfo[items.length()];
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = BukaUtils.optJsonObjectAt(items, j);
				pictures[j] = new PictureInfo();
				pictures[j].id = BukaUtils.optInt(item, "gid", 0);
				pictures[j].title = BukaUtils.optString(item, "gname", "");
				pictures[j].imageUrl = BukaUtils.optString(item, "logo2", "");
			}
			activity.wallmapView.addItem(2, pictures, activity);
		}
		activity.wallmapView.addItemViews();
		activity.wallmapView.loadImages();
		activity.downloadStatusBox.hideBox();
	}
}
