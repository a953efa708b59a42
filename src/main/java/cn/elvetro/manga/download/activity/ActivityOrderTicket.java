/*
 * Lets the user set up an order for one goods entry by choosing a style, a quantity and a coupon,
 * then returns that choice to the caller as an activity result. onCreate reads cls_id and goods
 * from the intent. For a logged-in user, LoadTicketTask posts a request through MangaApi, and
 * applyTicketData builds the style buttons and the coupon list from the reply. Style changes,
 * quantity changes and picker events all lead to the same refresh: set the coupon, then redraw the
 * discount text and the total.
 */
package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.R;

import app.support.ImageLoader;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.common.widget.FlowRadioGroup;
import cn.elvetro.manga.logic.GoodsInfo;
import cn.elvetro.manga.logic.GoodsItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.CouponListResult;
import cn.elvetro.manga.md.model.coupon.Coupon;
import cn.elvetro.manga.md.model.values.CouponSelectEvent;
import cn.elvetro.manga.md.widget.NumberLayout;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrderTicket extends BukaTranslucentActivity implements ViewDownloadStatusBox.OnStatusBoxButtonListener {
	/**
	 * Category id from the launching intent. A value of 0 makes onCreate finish. It is sent both
	 * in the server request and to the coupon picker.
	 */
	private int clsId;
	private GoodsInfo goods;

	/**
	 * Filled only by applyTicketData from a successful reply, and cleared before each refill.
	 */
	private List<Coupon> coupons = new ArrayList<>();
	private List<GoodsItem> styles = new ArrayList<>();

	/**
	 * The current coupon; null means none applies. It is set by automatic selection whenever the
	 * subtotal changes, or by a CouponSelectEvent from the picker.
	 */
	private Coupon selectedCoupon;
	/**
	 * Stays null until applyTicketData checks a style that is not sold out; while it is null,
	 * getUnitPrice falls back to goods.price.
	 */
	private GoodsItem selectedStyle;

	@BindView(2131297743)
	Toolbar toolbar;

	@BindView(R.id.title)
	TextView titleTv;

	@BindView(2131297234)
	TextView orderNameTv;

	@BindView(2131297628)
	ViewGroup styleLayout;

	@BindView(2131297627)
	FlowRadioGroup styleFrg;

	@BindView(2131297221)
	NumberLayout numberLayout;

	@BindView(2131296594)
	TextView minusPriceTv;

	@BindView(2131297758)
	TextView totalPriceTv;

	@BindView(2131297619)
	ViewDownloadStatusBox statusBox;

	private class StyleCheckListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
			// applyTicketData set each radio id to its index in styles, so the id indexes straight
			// into the list; the range check skips any id outside it.
			if (checkedId >= 0 && checkedId < styles.size()) {
				selectedStyle = styles.get(checkedId);
				// The coupon is re-picked here because the subtotal depends on the style's price.
				// The quantity cap is updated before the prices are redrawn.
				selectedCoupon = ImageLoader.selectCoupon(getSubtotal(), coupons);
				updateMaxNumber();
				updateMinusPrice();
				updateTotalPrice();
			}
		}
	}

	private class NumberChangeListener implements NumberLayout.OnNumberChangedListener {
		@Override
		public void onNumberChanged(int newNumber) {
			// A new quantity changes the subtotal, so a coupon chosen earlier in the picker is
			// replaced by automatic selection.
			selectedCoupon = ImageLoader.selectCoupon(getSubtotal(), coupons);
			updateMinusPrice();
			updateTotalPrice();
		}
	}


	/**
	 * There are three cases. A chosen coupon shows the saving that computeFloorDiscount gives on
	 * the subtotal. No coupons at all shows a fixed text. Coupons that exist with none chosen show
	 * a text with the coupon count.
	 */
	private void updateMinusPrice() {
		int couponNumber = coupons.size();

		if (selectedCoupon != null) {
			minusPriceTv.setTextColor(getResources().getColor(2131099937));
			// Amounts are integers, passed through divideDefault with 100.0 and formatted to two
			// decimals for display, so 250 is shown as 2.50.
			String value = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(selectedCoupon.computeFloorDiscount(getSubtotal()), 100.0));
			minusPriceTv.setText(getResources().getString(2131690428, value));
		} else if (couponNumber == 0) {
			minusPriceTv.setTextColor(getResources().getColor(2131099943));
			minusPriceTv.setText(getResources().getString(2131690506));
		} else {
			minusPriceTv.setTextColor(getResources().getColor(2131099943));
			minusPriceTv.setText(getResources().getString(2131690556, couponNumber));
		}
	}

	private void updateMaxNumber() {
		// A maximum of 0 or less means the style sets no cap, so the counter is bounded only by
		// Integer.MAX_VALUE.
		if (selectedStyle != null && selectedStyle.maximum > 0) {
			numberLayout.setMax(selectedStyle.maximum);
		} else {
			numberLayout.setMax(Integer.MAX_VALUE);
		}
	}

	/**
	 * The total is quantity times unit price, passed through computeCeilDiscount when a coupon is
	 * chosen. For example, 3 × 450 = 1350, shown as 13.50 before any discount. onClickOk repeats
	 * this arithmetic, so the returned total matches the one on screen.
	 */
	private void updateTotalPrice() {
		int unitPrice = getUnitPrice();
		int number = numberLayout.getNumber();
		Coupon coupon = selectedCoupon;
		int totalPrice = number * unitPrice;
		if (coupon != null) {
			totalPrice = coupon.computeCeilDiscount(totalPrice);
		}
		String value = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(totalPrice, 100.0));
		totalPriceTv.setText(getString(2131689492, value));
	}

	private int getUnitPrice() {
		return selectedStyle == null ? goods.price : selectedStyle.price;
	}


	private int getSubtotal() {
		int unitPrice = getUnitPrice();
		int number = numberLayout.getNumber();
		return number * unitPrice;
	}

	@OnClick(2131296593)
	void onClickCouponLayout() {
		// The picker gets the current subtotal and the selected coupon id. Its choice comes back
		// through onSelectCouponEvent.
		int cls = 2;

		String title = getString(2131690850);
		Bundle coupons = new Bundle();
		coupons.putInt("type", 1);
		coupons.putInt("cls", cls);
		coupons.putInt("cls_id", clsId);
		coupons.putInt("goods_id", goods.id);
		coupons.putInt("extra_type", goods.extraType);
		coupons.putBoolean("select_mode", true);

		Coupon selected = selectedCoupon;
		if (selected != null) {
			coupons.putInt("selected_id", selected.id);
		}
		coupons.putInt("goods_price_rmb", getSubtotal());

		ActivityUserCoupons.launch(this, title, coupons);
	}

	@OnClick(2131297224)
	void onClickOk() {
		GoodsItem style = selectedStyle;
		// A value of 0 stands for no style here and for no coupon below.
		int styleId = style == null ? 0 : style.goodsId;
		int num = numberLayout.getNumber();
		int price = getUnitPrice();
		Coupon coupon = selectedCoupon;
		int couponId = coupon != null ? coupon.id : 0;
		int totalPrice = num * price;
		if (coupon != null) {
			totalPrice = coupon.computeCeilDiscount(totalPrice);
		}

		Bundle extras = new Bundle();
		extras.putInt("style_id", styleId);
		extras.putInt("num", num);
		extras.putInt("price", price);
		extras.putInt("coupon_id", couponId);
		extras.putInt("total_price", totalPrice);

		Intent data = new Intent();
		data.putExtras(extras);

		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492948);
		ButterKnife.bind(this);

		Bundle extras = getIntent().getExtras();
		// The screen needs a nonzero cls_id and a goods object in its extras; without them it
		// closes before any view is filled.
		if (extras == null) {
			finish();
			return;
		} else {
			clsId = extras.getInt("cls_id");
			goods = (GoodsInfo) extras.getSerializable("goods");
			if (clsId == 0 || goods == null) {
				finish();
				return;
			}
		}

		toolbar.setNavigationOnClickListener(new OrderTicketBackListener(this));
		titleTv.setText(2131690925);

		orderNameTv.setText(goods.name);

		styleFrg.setOnCheckedChangeListener(new StyleCheckListener());
		numberLayout.setOnNumberChangedListener(new NumberChangeListener());

		statusBox.setIDownloadStatusBoxBtn(this);

		// Without a valid login the screen closes. Otherwise loading starts and the activity
		// subscribes to coupon events.
		if (UserManager.getInstance().isLoginValid()) {
			new LoadTicketTask().executeOnThreadPool();
			EventBus.getDefault().register(this);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSelectCouponEvent(CouponSelectEvent event) {
		// Only events with type 2 whose goodsId and clsId match this screen are accepted, so a
		// pick made for other goods is ignored. The chosen coupon stays until the subtotal next
		// changes.
		if (event != null &&
				event.type == 2
				&& event.goodsId == goods.id
				&& event.clsId == clsId
				) {
			selectedCoupon = event.coupon;
			updateMinusPrice();
			updateTotalPrice();
		}
	}

	@Override
	public void onRetry(int id) {
		// The id passed by the status box is ignored; every retry reloads the whole goods info.
		new LoadTicketTask().executeOnThreadPool();
	}

	/**
	 * Rebuilds both lists and the style buttons from a successful reply, then recomputes
	 * everything. The first style that is not sold out is checked and selected, and sold-out
	 * styles get a different label and are disabled. If there are no styles, or every style is
	 * sold out, selectedStyle keeps its earlier value.
	 */
	static void applyTicketData(ActivityOrderTicket activity, CouponListResult data) {
		activity.styles.clear();
		if (data.rewards != null) {
			Collections.addAll(activity.styles, data.rewards);
		}
		activity.coupons.clear();
		if (data.coupons != null) {
			Collections.addAll(activity.coupons, data.coupons);
		}

		activity.styleFrg.removeAllViews();
		if (activity.styles.size() == 0) {
			activity.styleLayout.setVisibility(View.GONE);
		} else {
			activity.styleLayout.setVisibility(View.VISIBLE);
			boolean hasDefaultSelection = false;
			for (int i = 0; i < activity.styles.size(); ++i) {
				GoodsItem style = activity.styles.get(i);
				RadioButton button = (RadioButton) LayoutInflater.from(activity).inflate(2131493190, activity.styleFrg, false);
				button.setId(i);
				if (style.soldOut) {
					button.setText(activity.getString(2131690996, style.goodsName));
				} else {
					button.setText(style.goodsName);
				}
				button.setEnabled(!style.soldOut);

				if (!hasDefaultSelection && !style.soldOut) {
					button.setChecked(true);
					activity.selectedStyle = style;
					hasDefaultSelection = true;
				}

				activity.styleFrg.addView(button);
			}
		}

		// The coupon is chosen only after the default style is set, because the subtotal uses that
		// style's price.
		activity.selectedCoupon = ImageLoader.selectCoupon(activity.getSubtotal(), activity.coupons);

		activity.updateMaxNumber();
		activity.updateMinusPrice();
		activity.updateTotalPrice();
	}

	private class LoadTicketTask extends ThreadPoolTask<Void, Void, CouponListResult> {
		private int userId;
		private String userKey;

		/**
		 * The user id and key are read when the task is created on the calling thread, before
		 * doInBackground runs.
		 */
		public LoadTicketTask() {
			userId = UserManager.getInstance().getUser().getUserId();
			userKey = UserManager.getInstance().getUser().getUserKey();
		}

		@Override
		protected CouponListResult doInBackground(Void... param) {
		    CouponListResult result = null;

			MangaApi api = new MangaApi();
			int uid = userId;
			String ukey = userKey;

			int clsId2 = clsId;
			int goodsId = goods.id;

			String response;
			// A JSONException while building the request returns null, which onPostExecute shows
			// as an error.
			try {
				JSONObject jnode = new JSONObject();
				jnode.put("f", "func_getpaygoodsinfo");
				jnode.put("userid", uid);
				jnode.put("userkey", ukey);
				jnode.put("clsid", clsId2);
				jnode.put("goodsid", goodsId);

				String params = jnode.toString();
				response = api.postToServer(params);
			} catch (JSONException e) {
				return result;
			}

			if (!TextUtils.isEmpty(response) && !TextUtils.isEmpty(response)) {
				JSONObject root = BukaUtils.parseJsonObject(response);
				if (root != null) {
					result = new CouponListResult();
					// A missing ret defaults to -1, so onPostExecute counts a reply without it as
					// a failure.
					result.retCode = BukaUtils.optInt(root, "ret", -1);
					result.msg = BukaUtils.optString(root, "msg", "");

					JSONArray coupons = BukaUtils.optJsonArray(root, "coupons");
					if (coupons != null) {
						int clen = coupons.length();
						result.coupons = new Coupon[clen];
						for (int i = 0; i < clen; ++i) {
							result.coupons[i] = Coupon.parse(BukaUtils.optJsonObjectAt(coupons, i));
						}
					}

					// The extrainfo entries become the selectable styles.
					JSONArray extraInfo = BukaUtils.optJsonArray(root, "extrainfo");
					if (extraInfo != null) {
						int elen = extraInfo.length();
						result.rewards = new GoodsItem[elen];
						for (int i = 0; i < elen; ++i) {
							result.rewards[i] = GoodsItem.fromJson(BukaUtils.optJsonObjectAt(extraInfo, i));
						}
					}
				}
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			statusBox.showLoading();
		}

		@Override
		protected void onPostExecute(CouponListResult result) {
			super.onPostExecute(result);
		
			statusBox.hideBox();
			
			// Only a parsed reply with ret 0 is applied. A null result or any other code shows an
			// error box whose retry button calls onRetry.
			if (result != null && result.retCode == 0) {
				ActivityOrderTicket.applyTicketData(ActivityOrderTicket.this, result);
			} else {
				statusBox.showErrorWithRetry(2131690812, 2131689723, 0);
			}
		}
	}
}
