package cn.elvetro.manga.ui;

import org.json.JSONException;
import org.json.JSONObject;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.CommonProblem;
import cn.elvetro.manga.logic.MangaApi;

/**
 * Loads the common problems of the feedback centre; the top entry's children become its rows.
 */
class CommonProblemLoadTask extends ThreadPoolTask<Object, Void, CommonProblem> {
	final ActivityFeedbackCenter activity;

	CommonProblemLoadTask(ActivityFeedbackCenter activity) {
		this.activity = activity;
	}

	@Override
	protected CommonProblem doInBackground(Object... params) {
		JSONObject cmd = new JSONObject();
		try {
			cmd.put("f", "func_common_problem");
		} catch (JSONException e) {
			return null;
		}
		JSONObject response = BukaUtils.parseJsonObject(new MangaApi().postToServer(cmd.toString()));
		if (response == null || BukaUtils.optInt(response, "ret", -1) != 0) {
			return null;
		}
		return CommonProblem.parse(response.toString());
	}

	@Override
	protected void onPostExecute(CommonProblem result) {
		if (result != null) {
			activity.showItems(result.children);
		}
	}
}
