/*
 * Shows what reading a paid chapter costs (price, balance, VIP discount, coupon) and lets the user
 * pay from the balance or pick a recharge option first. onCreate builds a ChapterOrder from the
 * intent extras and fills the labels. If the balance is too low, it starts RechargeTypesLoader on
 * a thread pool, and the loader's result is turned into one row per BuyOption. Coupons are picked
 * in ActivityUserCoupons and come back as a CouponSelectEvent over EventBus, which re-prices the
 * rows and totals. The OK button either returns RESULT_OK at once or opens ActivityPayForOrder
 * with request code 1001, and that result is handled in onActivityResult.
 */
package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PayWayResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.BuyOption;
import cn.elvetro.manga.md.model.ChapterOrder;
import cn.elvetro.manga.md.model.OrderPayWay;
import cn.elvetro.manga.md.model.values.CouponSelectEvent;
import cn.elvetro.manga.md.model.values.CouponTicket;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRechargeForChapter extends BukaTranslucentActivity implements ViewDownloadStatusBox.OnStatusBoxButtonListener {
	@BindView(R.id.price_tv) TextView priceTv;
	@BindView(R.id.balance_tv) TextView balanceTv;
	@BindView(R.id.upgrade_vip_tv) TextView upgradeVipTv;
	@BindView(R.id.upgrade_vip_layout) ViewGroup upgradeVipLayout;
	@BindView(R.id.original_price_tv) TextView originalPriceTv;
	@BindView(R.id.discount_tv) TextView discountTv;
	@BindView(R.id.vip_superdiscount_layout) ViewGroup vipSuperDiscountLayout;
	@BindView(R.id.recharge_item_container_layout) LinearLayout rechargeItemContainerLayout;
	@BindView(R.id.auto_pay_layout) ViewGroup autoPayLayout;
	@BindView(R.id.auto_pay_cb) CheckBox autoPayCb;
	@BindView(R.id.ok_btn) Button okBtn;
	@BindView(R.id.status_box) ViewDownloadStatusBox statusBox;
	@BindView(R.id.minus_price_tv) TextView minusPriceTv;
	@BindView(R.id.total_price_tv) TextView totalPriceTv;
	@BindView(R.id.recharge_total_price_tv) TextView rechargeTotalPriceTv;

	/**
	 * Index into both rechargeTypes and typeHolders; -1 means no row is chosen, which is the case
	 * whenever the list was never loaded.
	 */
	private int selectedIndex = -1;
	/**
	 * Copied from the server's payway_config display flag and passed on to ActivityPayForOrder.
	 */
	private boolean showPayWays = true;
	private ArrayList<OrderPayWay> payWays = new ArrayList<OrderPayWay>();
	/**
	 * rechargeTypes and typeHolders are filled together in applyRechargeTypes, so entry i of each
	 * describes the same row, and i is also the row's view tag.
	 */
	private List<BuyOption> rechargeTypes = new ArrayList<BuyOption>();
	private List<RechargeTypeHolder> typeHolders = new ArrayList<>();
	/**
	 * Built in onCreate only when the intent has extras; almost every method reads it.
	 */
	private ChapterOrder orderInfo;

	/**
	 * Sets the result but does not finish; callers that leave the screen call finish() themselves.
	 * Auto pay counts only while its layout is visible, because onCreate hides that layout when
	 * auto pay is not offered, even though the checkbox starts checked.
	 */
	private void finishWithResult(int result) {
		boolean isAutoPay = false;
		if(autoPayLayout.getVisibility() == View.VISIBLE && autoPayCb.isChecked()) {
			isAutoPay = true;
		}
		Intent i = new Intent();
		i.putExtra("mid", orderInfo.mid);
		i.putExtra("cid", orderInfo.cid);
		i.putExtra("auto_pay", isAutoPay);
		setResult(result, i);

		//通知更新界面
		EventBus.getDefault().post(new CouponTicket(result, orderInfo.mid, orderInfo.cid, isAutoPay, orderInfo.selectedCoupon));
	}

	/**
	 * Picks one of three labels: the coupon's discount in red when a coupon is chosen, the
	 * empty-coupon text when couponNum is 0, otherwise the number of coupons available.
	 */
	private void updateMinusPrice() {
		if(orderInfo.selectedCoupon != null) {
			minusPriceTv.setTextColor(getResources().getColor(R.color.theme_red));
			String payText = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(orderInfo.selectedCoupon.computeFloorDiscount(orderInfo.priceRmb), 100.0));
			minusPriceTv.setText(getString(R.string.minus_price_with_param, payText));
		} else if(orderInfo.couponNum == 0) {
			minusPriceTv.setTextColor(getResources().getColor(R.color.black_333_color));
			minusPriceTv.setText(getString(R.string.empty_coupon));
		} else {
			minusPriceTv.setTextColor(getResources().getColor(R.color.black_333_color));
			minusPriceTv.setText(getString(R.string.coupon_count, orderInfo.couponNum));
		}
	}

	/**
	 * Uses computeCeilDiscount on priceRmb, while the minus label uses computeFloorDiscount; with
	 * no coupon the total is priceRmb itself.
	 */
	private void updateTotalPrice() {
		int usePriceRmb = orderInfo.priceRmb;
		if(orderInfo.selectedCoupon != null) {
			usePriceRmb = orderInfo.selectedCoupon.computeCeilDiscount(usePriceRmb);
		}
		String totalPayText = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(usePriceRmb, 100.0));
		totalPriceTv.setText(getString(R.string.pay_total_price_format, totalPayText));
	}

	/**
	 * Turns the option into "exactly this chapter": its price becomes the payable chapter price
	 * and its value is price * 10. For example, if computeCeilDiscount returns 200, the option
	 * gets price 200 and value 2000.
	 */
	private void applyCouponToType(BuyOption option) {
		int usePriceRmb = orderInfo.priceRmb;
		if(orderInfo.selectedCoupon != null) {
			usePriceRmb = orderInfo.selectedCoupon.computeCeilDiscount(usePriceRmb);
		}
		option.price = usePriceRmb;
		option.value = option.price * 10;
	}

	/**
	 * Appends the server items and pay ways to the lists, then inflates one row each. attachToRoot
	 * is false, so the explicit addView keeps the container order equal to the list order.
	 */
	private void applyRechargeTypes(PayWayResult payResult) {
		showPayWays = payResult.enabled;
		if(payResult.payWays != null) { payWays.addAll(payResult.payWays); }

		rechargeTypes.addAll(payResult.items);

		for(int i=0; i<payResult.items.size(); i++) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_recharge_type_item, rechargeItemContainerLayout, false);
			RechargeTypeHolder holder = new RechargeTypeHolder(itemView);
			BuyOption rechargeType = payResult.items.get(i);
			//修改获得马币
			if(rechargeType.id == 8000) { applyCouponToType(rechargeType); }
			bindRechargeTypeHolder(holder, i, rechargeType);

			//选择默认值
			if(i == 1) {
				holder.descTv.setTextColor(getResources().getColor(R.color.theme_red));
				holder.checkBtn.setSelected(true);
				selectedIndex = i;
			}

			rechargeItemContainerLayout.addView(itemView);
			typeHolders.add(holder);
		}

		// Runs after the loop so the default selection made above is already in selectedIndex.
		updateRechargeTotalPrice();
	}

	/**
	 * The position stored as the tag is read back in onClickRechargeLayout. value is shown divided
	 * by 1000.0 and price by 100.0; since applyCouponToType sets value to price * 10, the id 8000
	 * row shows the same number on both labels.
	 */
	private void bindRechargeTypeHolder(RechargeTypeHolder holder, int position, BuyOption rechargeType) {
		holder.itemLayout.setTag(position);

		String priceBukaString = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(rechargeType.value, 1000.0));
		holder.priceBukaTv.setText(getResources().getString(R.string.copy_num, priceBukaString));
		holder.descTv.setText(rechargeType.message);
		String priceRmbString = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(rechargeType.price, 100.0));
		holder.priceRmbTv.setText(getResources().getString(R.string.recharge_item_price_rmb_format, priceRmbString));
		holder.descTv.setTextColor(getResources().getColor(R.color.black_333_color));
	}

	/**
	 * Expects selectedIndex to be a valid index into rechargeTypes.
	 */
	final void updateRechargeTotalPrice() {
		String payText = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(rechargeTypes.get(selectedIndex).price, 100.0));
		rechargeTotalPriceTv.setText(getString(R.string.pay_total_price_format, payText));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// 1001 is the request code passed by onClickOK. Only RESULT_FIRST_USER from the pay screen
		// counts as paid; any other result leaves this screen open so another option can be
		// chosen.
		case 1001:
			if(resultCode == RESULT_FIRST_USER) {
				finishWithResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 0 equals RESULT_CANCELED.
		finishWithResult(0);
	}

	/**
	 * 充值逻辑
	 */
	@OnClick(R.id.ok_btn) void onClickOK() {
		// Pays from the balance without recharging when the balance covers getPayAmount and either
		// no row is chosen or the chosen row is the id 8000 option. Otherwise a valid selection
		// opens the pay screen; with no valid selection and too small a balance, nothing happens.
		if((selectedIndex < 0 || rechargeTypes.get(selectedIndex).id == 8000) && orderInfo.balance >= orderInfo.getPayAmount()) {
			finishWithResult(RESULT_OK);
			finish();
			return;
		}

		if(selectedIndex >= 0 && selectedIndex < rechargeTypes.size()) {
			BuyOption info = rechargeTypes.get(selectedIndex);
			String priceBukaString = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(info.value, 1000.0));
			String rechargeTip = getResources().getString(R.string.recharge_buka_tip, priceBukaString);
			// The custom field carries the option as "id,value", for example id 12 and value 6000
			// give "12,6000".
			String custom = String.format(Locale.getDefault(), "%d,%d", info.id, info.value);
			ActivityPayForOrder.startForResult(ActivityRechargeForChapter.this,
					1001, 0, info.price, rechargeTip, rechargeTip,
					"RECHARGE", custom, showPayWays, payWays);
		}
	}

	@OnClick(R.id.select_coupon_view) void onClickSelectCoupon() {
		//选择优惠券
		String title = getString(R.string.select_coupon);
		Bundle args = new Bundle();
		// type 1 matches the filter in onSelectCouponEvent, and goods_price_rmb lets the coupon
		// list judge coupons against this chapter's price.
		args.putInt("type", 1);
		args.putInt("cls", 1);
		args.putInt("mid", orderInfo.mid);
		args.putBoolean("select_mode", true);
		if(orderInfo.selectedCoupon != null) {
			args.putInt("selected_id", orderInfo.selectedCoupon.id);
		}
		args.putInt("goods_price_rmb", orderInfo.priceRmb);
		ActivityUserCoupons.launch(this, title, args);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops before any view is bound when the login is no longer valid.
		if(!UserManager.getInstance().isLoginValid()) {
			finishWithResult(RESULT_CANCELED);
			finish();
			return;
		}
		setContentView(R.layout.activity_pay_for_chapter);
		ButterKnife.bind(this);

		Bundle args = getIntent().getExtras();
		if(args != null) {
			orderInfo = new ChapterOrder(args);
		}

		//bind view
		Toolbar toolbar = findViewById(R.id.toolbar);
		// The toolbar arrow runs the back path first, then sets RESULT_CANCELED again through
		// finishWithResult.
		toolbar.setNavigationOnClickListener(v -> {
			onBackPressed();
			finishWithResult(RESULT_CANCELED);
		});
		statusBox.setIDownloadStatusBoxBtn(this);

		String originBuka = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(orderInfo.priceBuka, 1000.0));
		priceTv.setText(Html.fromHtml(getResources().getString(R.string.read_chapter_cost_buka_format, originBuka)));

		//balance 当前马币数量
		String balance = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(orderInfo.balance, 1000.0));
		balanceTv.setText(getString(R.string.order_pay_balance, balance));

		String originalPrice = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(orderInfo.originalPriceBuka, 1000.0));
		originalPriceTv.setText(getString(R.string.detail_price_count_format, originalPrice));
		originalPriceTv.getPaint().setFlags(originalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线

		// vipDiscount is shown multiplied by 10, so 0.85 would read as 8.5; the same text fills
		// both the discount label and the upgrade link.
		String discount = BukaUtils.formatDouble(BukaUtils.multiplyExact(orderInfo.vipDiscount, 10.0));
		discountTv.setText(getResources().getString(R.string.vip_discount, discount));
		upgradeVipTv.setText(getResources().getString(R.string.upgrade_vip_now, discount));
		upgradeVipTv.getPaint().setFlags(upgradeVipTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
		// A super manga shows the VIP discount to members (vipStatus 1) and the upgrade link to
		// everyone else; other chapters show neither.
		if(orderInfo.superManga) {
			if(orderInfo.vipStatus == 1) {
				upgradeVipLayout.setVisibility(View.GONE);
				vipSuperDiscountLayout.setVisibility(View.VISIBLE);
			} else {
				upgradeVipLayout.setVisibility(View.VISIBLE);
				vipSuperDiscountLayout.setVisibility(View.GONE);
			}
		} else {
			upgradeVipLayout.setVisibility(View.GONE);
			vipSuperDiscountLayout.setVisibility(View.GONE);
		}

		// Uses a strict greater-than, while the branch below uses greater-or-equal, so a balance
		// exactly equal to the pay amount hides auto pay but still takes the quick-read path.
		if(orderInfo.showAutoPay && orderInfo.balance > orderInfo.getPayAmount()) {
			autoPayLayout.setVisibility(View.VISIBLE);
		} else {
			autoPayLayout.setVisibility(View.GONE);
		}
		autoPayCb.setChecked(true); //默认为选择状态
		
		// With enough balance the recharge list stays hidden and the loader never runs, so
		// selectedIndex stays -1 and onClickOK takes its first branch.
		if(orderInfo.balance >= orderInfo.getPayAmount()) {
			okBtn.setText(R.string.order_quick_read);
			rechargeItemContainerLayout.setVisibility(View.GONE);
		} else {
			okBtn.setText(R.string.order_recharge_now);
			rechargeItemContainerLayout.setVisibility(View.VISIBLE);
			//加载支持的充值类型
			(new RechargeTypesLoader()).executeOnThreadPool();
		}

		updateMinusPrice();
		updateTotalPrice();
		// Registration comes last, so the early return for an invalid login never registers.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call at the end of onCreate.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Sets a cancelled result and posts the ticket but leaves the activity open.
	 */
	public void onCancelRecharge() {
		finishWithResult(RESULT_CANCELED);
	}

	/**
	 * Delivered on the main thread, so the views can be updated directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSelectCouponEvent(CouponSelectEvent event) {
		// Only coupon events of type 1 for this manga apply; events for other screens or titles
		// are ignored.
		if(event != null && event.type == 1 && event.mid == orderInfo.mid) {
			orderInfo.selectedCoupon = event.coupon;
			updateMinusPrice();
			updateTotalPrice();

			//重置马币数量
			for(int i=0; i<rechargeTypes.size(); i++) {
				BuyOption rechargeType = rechargeTypes.get(i);
				// Only the first id 8000 option is re-priced and rebound; the other options keep
				// their server prices.
				if(rechargeType.id == 8000) {
					applyCouponToType(rechargeType);
					bindRechargeTypeHolder(typeHolders.get(i), i, rechargeType);
					break;
				}
			}
			updateRechargeTotalPrice();
		}
	}

	/**
	 * Moves the highlight from the old row to the new one; clicking the row that is already
	 * selected changes nothing. The index must be valid in typeHolders.
	 */
	private void selectRechargeType(int index) {
		if(selectedIndex != index)
		{
			if(selectedIndex >= 0) {
				RechargeTypeHolder lastHolder = typeHolders.get(selectedIndex);
				lastHolder.descTv.setTextColor(getResources().getColor(R.color.black_333_color));
				lastHolder.checkBtn.setSelected(false);
			}
			RechargeTypeHolder holder = typeHolders.get(index);
			holder.descTv.setTextColor(getResources().getColor(R.color.theme_red));
			holder.checkBtn.setSelected(true);
			selectedIndex = index;
		}
	}

	/**
	 * Called by the status box's retry button, shown by onPostExecute after a failed load.
	 */
	@Override
	public void onRetry(int which) {
		(new RechargeTypesLoader()).executeOnThreadPool();
	}

	@OnClick(R.id.upgrade_vip_tv) void startVipActivity() {
		startActivity(new Intent(context, ActivityVip.class));
	}

	/**
	 * Inner, not static, so a row click can reach selectRechargeType and the activity's lists.
	 */
	class RechargeTypeHolder {
		@BindView(R.id.recharge_item_view) View itemLayout;
		@BindView(R.id.price_buka_tv) TextView priceBukaTv;
		@BindView(R.id.price_rmb_tv) TextView priceRmbTv;
		@BindView(R.id.desc_tv) TextView descTv;
		@BindView(R.id.check_btn) Button checkBtn;

		public RechargeTypeHolder(View view) {
			ButterKnife.bind(this, view);
		}

		/**
		 * Each click reselects, then refreshes the total from the new selectedIndex.
		 */
		@OnClick(R.id.recharge_item_view) void onClickRechargeLayout(View view) {
			int index = (Integer) view.getTag();
			selectRechargeType(index);
			updateRechargeTotalPrice();
		}
	}

	/**
	 * Fetches the recharge options and pay ways for this order from the server, off the main
	 * thread.
	 */
	private class RechargeTypesLoader extends ThreadPoolTask<Void, Void, PayWayResult> {
		private int userId;
		private String userKey;

		/**
		 * User id and key are read on the thread that creates the task, before doInBackground
		 * runs.
		 */
		public RechargeTypesLoader() {
			userId = UserManager.getInstance().getUser().getUserId();
			userKey = UserManager.getInstance().getUser().getUserKey();
		}

		@Override
		protected PayWayResult doInBackground(Void... arg0) {
			MangaApi api = new MangaApi();
			PayWayResult result = null;
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("f", "func_recharge_types");
				jsonObj.put("userid", userId);
				jsonObj.put("userkey", userKey);
				// custom sends "priceRmb,priceBuka", for example 300 and 3000 give "300,3000".
				jsonObj.put("custom", orderInfo.priceRmb + "," + orderInfo.priceBuka);
				String output = jsonObj.toString();//得到json格式的字符串。

				String resultString = api.postToServer(output);
				// An empty response leaves result null, which onPostExecute treats as a failure.
				if(!resultString.equals("") && !TextUtils.isEmpty(resultString)) {
					result = new PayWayResult();
					try {
						JSONObject obj = new JSONObject(resultString);
						// A missing ret becomes -1, so the response fails the retCode == 0 check
						// in onPostExecute.
						result.retCode = BukaUtils.optInt(obj, "ret", -1);
						result.msg = BukaUtils.optString(obj, "msg", "");
						int balance = BukaUtils.optInt(obj, "balance", 0);

						JSONArray array = BukaUtils.optJsonArray(obj, "types");
						if(array != null) {
							int size = array.length();
							for(int i=0; i<size; i++) {
								JSONObject subObj = array.getJSONObject(i);
								result.items.add(BuyOption.parse(subObj));
							}
						}
						JSONObject payWayObj = BukaUtils.optJsonObject(obj, "payway_config");
						if(payWayObj != null) {
							// Pay ways are shown only when display is present and non-zero.
							result.enabled = BukaUtils.optInt(payWayObj, "display", 0) != 0;
							JSONArray payWaysArray = BukaUtils.optJsonArray(payWayObj, "ways");
							if(payWaysArray != null) {
								int size = payWaysArray.length();
								for(int i=0; i<size; i++) {
									JSONObject subObj = payWaysArray.getJSONObject(i);
									result.payWays.add(OrderPayWay.parse(subObj));
								}
							}
						}
					} catch (JSONException e) {
						// a response that cannot be parsed counts as no result
						result = null;
					}
				}
			} catch (JSONException e) {
				// the request is not sent, result stays null
			}
			return result;
		}

		@Override
		protected void onPostExecute(PayWayResult result) {
			super.onPostExecute(result);
			if(statusBox != null) {
				statusBox.hideBox();
			}
			if(result != null && result.retCode == 0) {
				applyRechargeTypes(result);
			} else {
				if(statusBox != null) {
					statusBox.showErrorWithRetry(R.string.cannot_load_data, R.string.data_reload, 0);
				}
			}
			FileUtil.showDialogFor(context, result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(statusBox != null) {
				statusBox.showMessage(1, R.string.loading_wait);
			}
		}
	}
}
