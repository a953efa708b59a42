package cn.elvetro.manga.ui;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.GoodsInfo;
import cn.elvetro.manga.logic.MangaApi;

/**
 * Loads the goods shown by the goods screen (func_getgoodsdetail) and fills its views; a failure
 * shows the retry box.
 */
class GoodsLoadTask extends AsyncTask<Object, Void, GoodsInfo> {
	final ActivityPhysicalGoods activity;
	private final int clsId;
	private final int gid;

	GoodsLoadTask(ActivityPhysicalGoods activity) {
		this.activity = activity;
		this.clsId = activity.clsId;
		this.gid = activity.gid;
	}

	@Override
	protected void onPreExecute() {
		activity.statusBox.showLoading();
	}

	@Override
	protected GoodsInfo doInBackground(Object... params) {
		JSONObject cmd = new JSONObject();
		try {
			cmd.put("f", "func_getgoodsdetail");
			cmd.put("clsid", clsId);
			cmd.put("goodsid", gid);
		} catch (JSONException e) {
			return null;
		}
		JSONObject response = BukaUtils.parseJsonObject(new MangaApi().postToServer(cmd.toString()));
		if (response == null || BukaUtils.optInt(response, "ret", -1) != 0) {
			return null;
		}
		JSONObject goods = BukaUtils.optJsonObject(response, "goodsinfo");
		return goods == null ? null : GoodsInfo.fromJson(goods);
	}

	@Override
	protected void onPostExecute(GoodsInfo goods) {
		if (activity.statusBox == null) {
			return;
		}
		if (goods == null) {
			activity.statusBox.showErrorWithRetry(R.string.main_load_failed, R.string.ui_load_no_network, 0);
			return;
		}
		activity.statusBox.hideBox();
		activity.goods = goods;
		activity.updateViews();
	}
}
