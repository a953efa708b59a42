package cn.elvetro.manga.ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.CategoryInfo;
import cn.elvetro.manga.logic.MangaApi;

/**
 * Loads the categories of a ViewCategory (func_getmangagroups): the groups fill the grid and the
 * header groups the header.
 */
class CategoryLoadTask extends ThreadPoolTask<Void, Void, JSONObject> {
	final ViewCategory category;

	CategoryLoadTask(ViewCategory category) {
		this.category = category;
	}

	void executeTask(Void... params) {
		executeOnThreadPool(params);
	}

	@Override
	protected void onPreExecute() {
		category.loading = true;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject cmd = new JSONObject();
		try {
			cmd.put("f", "func_getmangagroups");
		} catch (JSONException e) {
			return null;
		}
		JSONObject response = BukaUtils.parseJsonObject(new MangaApi().postToServer(cmd.toString()));
		if (response == null || BukaUtils.optInt(response, "ret", -1) != 0) {
			return null;
		}
		return response;
	}

	private static void readGroups(JSONArray groups, List<CategoryInfo> into) {
		if (groups == null) {
			return;
		}
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = BukaUtils.optJsonObjectAt(groups, i);
			CategoryInfo info = new CategoryInfo();
			info.id = BukaUtils.optInt(group, "gid", 0);
			info.type = BukaUtils.optInt(group, "func", 0);
			info.name = BukaUtils.optString(group, "gname", "");
			info.param = BukaUtils.optString(group, "param", "");
			info.logo = BukaUtils.optString(group, "logo", "");
			into.add(info);
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		category.loading = false;
		if (result == null) {
			return;
		}
		List<CategoryInfo> categories = new ArrayList<>();
		List<CategoryInfo> headers = new ArrayList<>();
		readGroups(BukaUtils.optJsonArray(result, "groups"), categories);
		readGroups(BukaUtils.optJsonArray(result, "headergroups"), headers);
		category.categories.addAll(categories);
		category.categoryItems.addAll(headers);
		category.buildHeader();
		category.refresh();
	}
}
