package cn.elvetro.manga.md.fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.RechargeInfo;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.OrderPayWay;
import cn.elvetro.manga.md.model.RechargeItem;
import cn.elvetro.manga.ui.R;

/**
 * Loads the recharge packages, the balance and the pay ways (func_recharge_types) for the recharge
 * screen; a failure leaves a retry in its status box.
 */
class LoadRechargeTask extends ThreadPoolTask<Void, Void, RechargeInfo> {
	final FragmentRecharge fragment;

	LoadRechargeTask(FragmentRecharge fragment) {
		this.fragment = fragment;
	}

	void executeTask(Void... params) {
		executeOnThreadPool(params);
	}

	@Override
	protected void onPreExecute() {
		fragment.statusBox.showLoading();
	}

	@Override
	protected RechargeInfo doInBackground(Void... params) {
		JSONObject obj;
		try {
			JSONObject req = new JSONObject();
			req.put("f", "func_recharge_types");
			req.put("userid", UserManager.getInstance().getUser().getUserId());
			req.put("userkey", UserManager.getInstance().getUser().getUserKey());
			obj = BukaUtils.parseJsonObject(new MangaApi().postToServer(req.toString()));
		} catch (JSONException e) {
			return null;
		}
		if (obj == null || BukaUtils.optInt(obj, "ret", -1) != 0) {
			return null;
		}
		RechargeInfo info = new RechargeInfo();
		info.balance = BukaUtils.optInt(obj, "balance", 0);
		JSONArray types = BukaUtils.optJsonArray(obj, "types");
		if (types != null) {
			for (int i = 0; i < types.length(); i++) {
				JSONObject type = BukaUtils.optJsonObjectAt(types, i);
				RechargeItem item = new RechargeItem();
				item.id = BukaUtils.optInt(type, "id", 0);
				item.coins = BukaUtils.optInt(type, "value", 0);
				item.price = BukaUtils.optInt(type, "price", 0);
				info.items.add(item);
			}
		}
		JSONObject payWay = BukaUtils.optJsonObject(obj, "payway_config");
		if (payWay != null) {
			info.payOptions = BukaUtils.optInt(payWay, "display", 0) != 0;
			JSONArray ways = BukaUtils.optJsonArray(payWay, "ways");
			if (ways != null) {
				for (int i = 0; i < ways.length(); i++) {
					info.payExtras.add(OrderPayWay.parse(BukaUtils.optJsonObjectAt(ways, i)));
				}
			}
		}
		return info;
	}

	@Override
	protected void onPostExecute(RechargeInfo info) {
		if (info == null) {
			fragment.statusBox.showErrorWithRetry(R.string.requestRetryTips, R.string.btnRetry, 0);
			return;
		}
		fragment.statusBox.hideBox();
		fragment.bindRecharge(info);
	}
}
