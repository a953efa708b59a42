/*
 * Recharge screen. It loads recharge groups from the server, shows each group as a tab and a
 * ViewPager page of options, and passes the chosen option to ActivityPayForOrder.
 * LoadRechargeTypesTask posts a func_recharge_types2 request and parses the reply into a
 * PageListResult whose pageCount carries the balance and whose totalCount carries the preselected
 * group. applyRechargeTypes copies that result into the shared balance, groups list, adapter and
 * tabs. When payment request 2001 returns result code 1, the list is reloaded with loadAfterPay
 * set; the reload sets an OK result with the new balance and posts a sticky IndexedFlag. Leaving
 * without paying posts IndexedFlag(false, balance) instead.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.common.widget.UnderlinePageIndicator;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PageListResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.BuyOption;
import cn.elvetro.manga.md.model.OrderPayWay;
import cn.elvetro.manga.md.model.PurchaseSummary;
import cn.elvetro.manga.md.model.values.IndexedFlag;
import cn.elvetro.manga.md.widget.RechargeTypeGroupView;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;
import ui.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买币界面
 */
public class ActivityBukaRecharge extends BukaTranslucentActivity
		implements View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {
	/**
	 * Shows the balance divided by 1000 and formatted to two decimals.
	 */
	private TextView balanceText;

	/**
	 * Holds one TextView per group, tagged with its Integer index. Both TabClickListener and
	 * PageChangeListener find tabs by that tag.
	 */
	private LinearLayout groupTabs;

	private ViewPager pager;

	private RechargeTypePagerAdapter typeAdapter;

	private ViewDownloadStatusBox statusBox;

	/**
	 * At most one load is kept. Starting a new load cancels the previous one, and onDestroy
	 * cancels and clears it.
	 */
	private LoadRechargeTypesTask loadTask;

	/**
	 * Caches page views by position. instantiateItem reuses them, and onClick reads the selected
	 * option from the view of the current page.
	 */
	private SparseArray<RechargeTypeGroupView> groupViews
			= new SparseArray<RechargeTypeGroupView>();
	// 当前余额
	private int balance;

	/**
	 * Shared by the adapter, the tab row and onClick. applyRechargeTypes replaces its contents
	 * wholesale.
	 */
	private List<PurchaseSummary> groups = new ArrayList<PurchaseSummary>();

	/**
	 * Set once a payment returns successfully. finishWithResult then skips posting the unpaid
	 * flag.
	 */
	private boolean paid = false;

	private class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The tag is the Integer index given when the tab was created. Clicking scrolls the
			// pager to that page with animation.
			int index = (Integer) view.getTag();
			pager.setCurrentItem(index, true);
		}
	}

	private TabClickListener tabClickListener = new TabClickListener();

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// Selects the new tab before currentPage is updated, so the old value still identifies
			// the tab to deselect. That tab may be absent after the tabs are rebuilt.
			View current = groupTabs.findViewWithTag(index);
			current.setSelected(true);

			View before = groupTabs.findViewWithTag(currentPage);
			if (before != null) {
				before.setSelected(false);
			}

			currentPage = index;
		}
	}

	private PageChangeListener pageListener = new PageChangeListener();

	/**
	 * Index of the last selected page, starting at 0. It is used only to deselect the previous
	 * tab.
	 */
	private int currentPage = 0;

	/**
	 * onBackPressed and onBackAction both end here. The flag is posted sticky so a subscriber that
	 * registers later still receives the last balance.
	 */
	private void finishWithResult() {
		if (!paid) {
			EventBus.getDefault().postSticky(new IndexedFlag(false, balance));
		}
		finish();
	}

	public static void start(Context context) {
		ActivityLauncher.startActivity(context, ActivityBukaRecharge.class);
	}

	private void loadRechargeTypes(boolean loadAfterPay) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		loadTask = new LoadRechargeTypesTask(loadAfterPay);
		loadTask.executeOnThreadPool();
	}

	public void onBackAction() {
		finishWithResult();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 2001 is the request code passed to ActivityPayForOrder in onClick, and 1 is the result
		// code treated as a completed payment. The reload runs with loadAfterPay true, so no
		// loading box is shown.
		if (requestCode == 2001 && resultCode == 1) {
			loadRechargeTypes(true);
			paid = true;
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:
			int selectedPageIndex = pager.getCurrentItem();
			// Before the first load succeeds, groups is empty and index 0 fails this check, so the
			// button does nothing.
			if (selectedPageIndex < 0 || selectedPageIndex >= groups.size()) {
				return;
			}

			PurchaseSummary group = groups.get(selectedPageIndex);
			RechargeTypeGroupView typeGroupView = groupViews.get(selectedPageIndex);
			BuyOption option = typeGroupView.getSelectedRechargeType();

			// The label uses option.value divided by 1000; for example, a value of 6000 gives 6.0
			// before formatting. The same label is passed twice to the payment screen.
			String money = getString(R.string.recharge_balance_unit,
					BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(option.value, 1000.0)));
			// Encodes the option as "id,value"; for example, id 3 and value 6000 give "3,6000".
			String extra = String.format("%d,%d", option.id, option.value);
			ActivityPayForOrder.startForResult(
					this, 2001, 0,
					option.price, money, money, "RECHARGE", extra,
					group.autoPay, group.payWays);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new BukaRechargeBackListener(this));

		balanceText = (TextView) findViewById(R.id.balance);
		groupTabs = (LinearLayout) findViewById(R.id.tabs);

		findViewById(R.id.recharge).setOnClickListener(this);

		UnderlinePageIndicator tabIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		tabIndicator.setOnPageChangeListener(pageListener);

		pager = (ViewPager) findViewById(R.id.pager);
		typeAdapter = new RechargeTypePagerAdapter();
		pager.setAdapter(typeAdapter);
		// 适配Tab指示器和类型页面
		tabIndicator.setViewPager(pager);
		// Starts the indicator on currentPage, which is 0 at this point.
		tabIndicator.setCurrentItem(currentPage);

		statusBox = (ViewDownloadStatusBox) findViewById(R.id.download_status_box);
		statusBox.setIDownloadStatusBoxBtn(this);

		// The first load shows the loading box because loadAfterPay is false.
		loadRechargeTypes(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a load still in flight and drops the reference when the screen goes away.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onRetry(int downloadKey) {
		// Retry from the status box error state; the downloadKey argument is ignored.
		loadRechargeTypes(false);
	}

	private class RechargeTypePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is reused but re-added and refilled each time, so a page shows the current
			// group's options after notifyDataSetChanged.
			RechargeTypeGroupView view = groupViews.get(position);
			if (view == null) {
				view = new RechargeTypeGroupView(ActivityBukaRecharge.this);
				groupViews.append(position, view);
			}

			container.addView(view);

			PurchaseSummary group = groups.get(position);
			view.showRechargeTypes(group.options, group.message);

			return view;
		}

		@Override
		public boolean isViewFromObject(View start, Object end) {
			// Each page's key object is its view itself.
			return start == end;
		}
	}

	/**
	 * 解析充值类型结果
	 */
	private class LoadRechargeTypesTask extends ThreadPoolTask<Void, Void, PageListResult> {

		private boolean loadAfterPay;

		public LoadRechargeTypesTask(boolean loadAfterPay) {
			this.loadAfterPay = loadAfterPay;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Loads that follow a payment run without the loading indicator.
			if (statusBox != null && !loadAfterPay) {
				statusBox.showLoading();
			}
		}

		@Override
		protected PageListResult doInBackground(Void... params) {
			int userId = UserManager.getInstance().getUser().getUserId();
			String userKey = UserManager.getInstance().getUser().getUserKey();
			MangaApi mangaApi = new MangaApi();
			PageListResult result = null;
			String request;
			try {
				JSONObject requestJson = new JSONObject();
				requestJson.put("f", "func_recharge_types2");
				requestJson.put("userid", userId);
				requestJson.put("userkey", userKey);
				request = requestJson.toString();
			} catch (JSONException e) {
				return result;
			}

			String ret = mangaApi.postToServer(request);
			// Both checks reject only an empty reply.
			if (!ret.equals("") && !TextUtils.isEmpty(ret)) {
				PageListResult parsed = new PageListResult();

				JSONObject jsonObject = BukaUtils.parseJsonObject(ret);
				if (jsonObject != null) {
					// ret defaults to -1, so a reply without it counts as a failure in
					// onPostExecute.
					parsed.retCode = BukaUtils.optInt(jsonObject, "ret", -1);
					parsed.msg = BukaUtils.optString(jsonObject, "msg", "");

					JSONObject data = BukaUtils.optJsonObject(jsonObject, "data");
					if (data != null) {
						// The balance is stored in pageCount and selected_group in totalCount, and
						// the readers of the result use these meanings.
						parsed.pageCount = BukaUtils.optInt(data, "balance", 0);
						parsed.totalCount = BukaUtils.optInt(data, "selected_group", 0);

						JSONArray groups = BukaUtils.optJsonArray(data, "group");
						if (groups != null) {
							for (int i = 0; i < groups.length(); i++) {
								JSONObject group = BukaUtils.optJsonObjectAt(groups, i);
								PurchaseSummary purchaseSummary = new PurchaseSummary();
								// The summary is added to the list first and filled in afterwards;
								// the list holds that same object.
								parsed.pages.add(purchaseSummary);

								purchaseSummary.title = BukaUtils.optString(group, "name", "");
								// The field named balance holds the group's way_group id, which
								// applyRechargeTypes compares with selected_group.
								purchaseSummary.balance = BukaUtils.optInt(group, "way_group", 0);
								purchaseSummary.message = BukaUtils.optString(group, "tips", "");
								JSONArray options = BukaUtils.optJsonArray(group, "types");
								if (options != null) {
									for (int j = 0; j < options.length(); j++) {
										JSONObject option = BukaUtils.optJsonObjectAt(options, j);
										purchaseSummary.options.add(BuyOption.parse(option));
									}
								}

								JSONObject payWayConfig = BukaUtils.optJsonObject(group, "payway_config");
								if (payWayConfig != null) {
									// Any non-zero "display" value turns autoPay on.
									purchaseSummary.autoPay = BukaUtils.optInt(payWayConfig,
											"display", 0) != 0;
									JSONArray payWays = BukaUtils.optJsonArray(payWayConfig, "ways");
									if (payWays != null) {
										for (int j = 0; j < payWays.length(); j++) {
											JSONObject payWay = BukaUtils.optJsonObjectAt(payWays, j);
											purchaseSummary.payWays.add(OrderPayWay.parse(payWay));
										}
									}
								}
							}
						}
					}
					// A parsed top-level object is returned even without "data", in which case
					// pages is empty and the balance is 0.
					result = parsed;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(PageListResult result) {
			super.onPostExecute(result);
			// The box is hidden first, and the error state is shown again only on failure.
			if (statusBox != null) {
				statusBox.hideBox();
			}

			if (result != null && result.retCode == 0) {
				applyRechargeTypes(
						ActivityBukaRecharge.this, result);
				if (loadAfterPay) {
					// After a successful post-payment reload, the activity result carries the
					// fresh balance.
					ActivityBukaRecharge.this.onPaySuccess(result.pageCount);
				}
			} else if (statusBox != null) {
				statusBox.showErrorWithRetry(R.string.no_network_retry,
						R.string.retry, 0);
			}

			// Posted after every post-payment reload, even a failed one, with balance 0 when
			// nothing was parsed.
			if (loadAfterPay) {
				EventBus.getDefault().postSticky(
						new IndexedFlag(true, result == null ? 0 : result.pageCount));
			}

			// Runs for success and failure alike, with whatever result was produced.
			FileUtil.showDialogFor(ActivityBukaRecharge.this, result);
		}
	}

	static void applyRechargeTypes(
			ActivityBukaRecharge mRechargeActivity, PageListResult result) {
		// Must run on the UI thread because it updates views. The adapter is notified before the
		// tabs are rebuilt, so pages and tabs are derived from the same groups list.
		mRechargeActivity.balance = result.pageCount;
		mRechargeActivity.balanceText.setText(BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(result.pageCount, 1000.0)));
		mRechargeActivity.groups.clear();
		mRechargeActivity.groups.addAll(result.pages);
		mRechargeActivity.typeAdapter.notifyDataSetChanged();

		mRechargeActivity.groupTabs.removeAllViews();
		// Each tab gets width 0 and weight 1, so all tabs share the row equally.
		for (int i = 0; i < mRechargeActivity.groups.size(); i++) {
			String title = mRechargeActivity.groups.get(i).title;
			TextView tab = new TextView(mRechargeActivity);
			tab.setTag(Integer.valueOf(i));
			tab.setOnClickListener(mRechargeActivity.tabClickListener);
			tab.setGravity(Gravity.CENTER);
			tab.setText(title);
			tab.setTextColor(mRechargeActivity.getResources().getColorStateList(2131099950));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1.0F;
			tab.setLayoutParams(params);
			mRechargeActivity.groupTabs.addView(tab);
		}

		// 切换到指定的类型组
		for (int i = 0; i < result.pages.size(); i++) {
			// Moves to the first group whose way_group equals selected_group. If no group matches,
			// the pager stays where it is.
			if (result.pages.get(i).balance == result.totalCount) {
				mRechargeActivity.pager.setCurrentItem(i, true);
				break;
			}
		}
	}

	/**
	 * Records RESULT_OK with a "balance" extra but does not finish. The caller receives it when
	 * the user leaves the screen.
	 */
	private void onPaySuccess(int balance) {
		Intent result = new Intent();
		result.putExtra("balance", balance);
		setResult(Activity.RESULT_OK, result);
	}
}
