package cn.elvetro.manga.ui;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.ClassifyInfo;
import cn.elvetro.manga.logic.MangaApi;

/**
 * Loads the category groups (func_getcategory) and adds one classify group per server group
 * above the list; a failure leaves a retry in the status box.
 */
class LoadCategoriesTask extends AsyncTask<Void, Void, JSONArray> {
	final ActivityType activity;

	LoadCategoriesTask(ActivityType activity) {
		this.activity = activity;
	}

	@Override
	protected JSONArray doInBackground(Void... params) {
		JSONObject cmd = new JSONObject();
		try {
			cmd.put("f", "func_getcategory");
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
		if (activity.classifies == null) {
			return;
		}
		if (groups == null) {
			activity.statusBox.showErrorWithRetry(R.string.main_load_failed, R.string.ui_load_no_network, 0);
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = BukaUtils.optJsonObjectAt(groups, i);
			JSONArray items = BukaUtils.optJsonArray(group, "items");
			if (items == null) {
				continue;
			}
			ArrayList<ClassifyInfo> infos = new ArrayList<ClassifyInfo>();
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = BukaUtils.optJsonObjectAt(items, j);
				ClassifyInfo info = new ClassifyInfo();
				info.id = BukaUtils.optInt(item, "gid", 0);
				info.name = BukaUtils.optString(item, "gname", "");
				infos.add(info);
			}
			ViewGroupClassify classify = (ViewGroupClassify) inflater.inflate(R.layout.view_group_classify, activity.listView, false);
			classify.bindViews();
			classify.setClassify(BukaUtils.optString(group, "name", ""), infos.toArray(new ClassifyInfo[infos.size()]));
			activity.listView.addHeaderView(classify);
			activity.classifies.add(classify);
		}
		// header views only show once the list has an adapter
		if (activity.listView.getAdapter() == null) {
			activity.listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
		}
		activity.statusBox.hideBox();
	}
}
