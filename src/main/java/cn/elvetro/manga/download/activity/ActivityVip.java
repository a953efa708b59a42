/*
 * Runs the VIP purchase screen: it loads the user's plans from the server, groups them into pages
 * with one tab per plan group, and orders the plan chosen on the current page. LoadPlansTask feeds
 * applyVipInfo, which rebuilds planIds, plansByGroup and the tabs that the pager adapter and
 * listeners read. PurchaseTask places the order and hands it to ActivityPayForOrder with request
 * 1001; a successful payment reloads with flag 2, which shows the success dialog. Without a valid
 * login, ActivityUserLogin runs first under request 1002, and plans load only once it succeeds.
 */
package cn.elvetro.manga.download.activity;

import org.greenrobot.eventbus.EventBus;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.elvetro.common.widget.UnderlinePageIndicator;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.OrderResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.dialog.DialogVipSuccessTips;
import cn.elvetro.manga.md.model.OrderPayGroup;
import cn.elvetro.manga.md.model.OrderPayWay;
import cn.elvetro.manga.md.model.PayOption;
import cn.elvetro.manga.md.model.values.Flagged;
import cn.elvetro.manga.md.widget.VipPlanGroupView;
import cn.elvetro.manga.ui.ActivityWebView;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.badge.BadgeCounter;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

public class ActivityVip extends BukaTranslucentActivity implements View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {
	public static final int DEFAULT_STATE;

	/**
	 * Fetches the plan list off the main thread, using the user id and key copied in the
	 * constructor on the calling thread. groupId is not sent to the server; it is carried to
	 * onPostExecute, where it decides whether applyVipInfo shows the success dialog and is handed
	 * back through the retry button.
	 */
	private class LoadPlansTask extends ThreadPoolTask<Void, Void, Object> {
		private int userId;
		private String userKey;

		private int groupId;

		LoadPlansTask(int groupId) {
			this.groupId = groupId;

			userId = UserManager.getInstance().getUser().getUserId();
			userKey = UserManager.getInstance().getUser().getUserKey();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (statusBox != null) {
				statusBox.showLoading();
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			MangaApi api = new MangaApi();
			OrderPayGroup group = null;
			int userId = this.userId;
			String userKey = this.userKey;
			String request;
			try {
				// The request names the server function and carries the credentials; if building
				// it fails the task returns null, which onPostExecute shows as a load error.
				JSONObject req = new JSONObject();
				req.put("f", "func_get_vip_plans2");
				req.put("userid", userId);
				req.put("userkey", userKey);
				request = req.toString();
			} catch (JSONException e) {
				return group;
			}

			String state;
			state = api.postToServer(request);
			// An empty reply skips parsing and also returns null.
			if (!state.equals("") && !TextUtils.isEmpty(state)) {
				OrderPayGroup parsed = new OrderPayGroup();
				try {
					JSONObject data = new JSONObject(state);
					// ret defaults to -1 when missing, so such a reply counts as a failure in
					// onPostExecute, which accepts only 0.
					parsed.retCode = BukaUtils.optInt(data, "ret", -1);
					parsed.msg = BukaUtils.optString(data, "msg", "");

					BukaUtils.optInt(data, "balance", 0);
					// Each item becomes a PayOption in server order, and that order later decides
					// the order of the tabs.
					JSONArray items = BukaUtils.optJsonArray(data, "items");
					if (items != null) {
						int i2 = items.length();
						for (int i = 0; i < i2; i++) {
							JSONObject item = items.getJSONObject(i);
							PayOption option = PayOption.parse(item);
							parsed.options.add(option);
						}
					}

					// Server values are stored in OrderPayGroup fields by position rather than by
					// name: vip.end goes to name, vip.status to type, url to tip, agreement_url to
					// icon and selected_group to priority; applyVipInfo reads them back from the
					// same fields.
					JSONObject vip = BukaUtils.optJsonObject(data, "vip");
					if (vip != null) {
						BukaUtils.optString(vip, "start", "");

						String end = BukaUtils.optString(vip, "end", "");

						parsed.name = end;

						int status = BukaUtils.optInt(vip, "status", -1);
						parsed.type = status;
					}

					String tip = BukaUtils.optString(data, "url", "");

					parsed.tip = tip;

					String agreementUrl = BukaUtils.optString(data, "agreement_url", "");

					parsed.icon = agreementUrl;

					int defaultPriorityGroup = BukaUtils.optInt(data, "selected_group", 0);
					parsed.priority = defaultPriorityGroup;

					group = parsed;
				} catch (JSONException e) {
					// a malformed response leaves the result null
				}
			}
			return group;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result (request build failure, empty reply or bad JSON) and a nonzero retCode
			// both end in the error box, whose retry passes groupId back into loadPlans through
			// onRetry.
			OrderPayGroup group = (OrderPayGroup) result;
			super.onPostExecute(group);

			if (statusBox != null) {
				statusBox.hideBox();
			}

			if (group != null && group.retCode == 0) {
				applyVipInfo(group, groupId);
			} else {
				if (statusBox != null) {
					statusBox.showErrorWithRetry(R.string.load_failure, R.string.retry, groupId);
				}
			}

			FileUtil.showDialogFor(activityContext, group);
		}

	}

	/**
	 * Tabs are tagged with their page index in applyVipInfo, so the tag maps straight to a
	 * ViewPager page.
	 */
	private class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			ActivityVip.this.planPager.setCurrentItem(tag, true);
		}

	}

	/**
	 * Pages are keyed by plan group id through planIds; each group's VipPlanGroupView is created
	 * once and cached in pageViews, so returning to a page rebinds the same view and the purchase
	 * button can find it by group id.
	 */
	private class PlanPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return planIds.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int group = planIds.get(position);
			VipPlanGroupView view = pageViews.get(group);
			if (view == null) {
				view = new VipPlanGroupView(activityContext);
				pageViews.append(group, view);
			}
			container.addView(view);
			List<PayOption> options = plansByGroup.get(group);
			view.bindPlans(options, planId);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private class PurchaseTask extends ThreadPoolTask<Void, Void, Object> {
		private int userId;
		private String userKey;
		private int productId;
		private int platform;
		private int planGroupId;
		private int selectedPlanId;
		private String orderJson;
		private String orderTitle;
		private int payWay;

		/**
		 * The first argument is the tab's plan group id, kept as payWay to pick the payment
		 * channel; the second fills both planGroupId and selectedPlanId sent with the order.
		 * Credentials are read here on the calling thread.
		 */
		public PurchaseTask(int type, int planId, String orderJson, String orderTitle) {
			super();
			payWay = type;
			userId = UserManager.getInstance().getUser().getUserId();
			userKey = UserManager.getInstance().getUser().getUserKey();
			productId = 297;
			platform = 1;
			planGroupId = planId;
			selectedPlanId = planId;
			this.orderJson = orderJson;
			this.orderTitle = orderTitle;
		}

		@Override
		protected Object doInBackground(Void... params) {
			MangaApi api = new MangaApi();
			OrderResult result = api.placeOrder(userId, productId, userKey, platform, planGroupId, selectedPlanId,
					orderJson, "", "", "", 0);
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgress();
		}

		@Override
		protected void onPostExecute(Object result) {
			OrderResult order = (OrderResult) result;
			super.onPostExecute(result);

			hideProgress();
			if (order != null) {
				switch (order.retCode) {
				case 0: {
					// Order info is the product id and order id joined by a comma; with order id
					// 55 it is "297,55".
					String orderInfoStr = productId + "," + order.orderId;

					ArrayList<OrderPayWay> payWays = new ArrayList<OrderPayWay>();
					boolean showSelection;
					String title = this.orderTitle;
					String desc = this.orderTitle;

					// Groups 2, 3 and 4 match the Alipay, Google Play and pagsmile tabs registered
					// in onCreate, and each forces a single pay way; Google Play also hides the
					// selection list. Any other group, such as 1, takes the pay ways and the
					// display flag from the server reply.
					if (payWay == 2) {
						showSelection = true;
						OrderPayWay way = new OrderPayWay();
						way.platform = 6;
						way.name = getString(R.string.pay_way_alipay);
						payWays.add(way);
					} else if (payWay == 3) {
						showSelection = false;
						OrderPayWay way = new OrderPayWay();
						way.platform = 8;
						way.name = getString(R.string.pay_way_google_play);
						payWays.add(way);
					} else if (payWay == 4) {
						showSelection = true;
						OrderPayWay way = new OrderPayWay();
						way.platform = 9;
						way.name = getString(R.string.pay_way_pagsmile_play);
						payWays.add(way);
					} else {
						showSelection = order.displayPayWays;
						payWays.addAll(order.payWays);
					}

					// Request code 1001 is matched in onActivityResult, where a result of 1 marks
					// the purchase done.
					ActivityPayForOrder.startForResult(ActivityVip.this, 1001, order.orderId, planGroupId, title, desc,
							"ORDER", orderInfoStr, showSelection, payWays);

					break;
				}
				// 204 asks the user to log in again and reloads plans with flag 1, so no success
				// dialog follows.
				case 204:
					Toast.makeText(ActivityVip.this, getString(R.string.purchase_failure_relogin), Toast.LENGTH_SHORT)
							.show();
					loadPlans(1);
					break;

				default: {
					// Without a server message the toast shows the numeric return code; with one,
					// the message goes into an alert.
					if (TextUtils.isEmpty(order.msg)) {
						Toast.makeText(ActivityVip.this, getString(R.string.purchase_failure, order.retCode),
								Toast.LENGTH_SHORT).show();
					} else {
						showDialog(order.msg);
					}
				}
				}
			} else {
				// A null order means no usable reply, shown as a network failure.
				Toast.makeText(ActivityVip.this, R.string.purchase_failure_network, Toast.LENGTH_LONG).show();
			}

			FileUtil.showDialogFor(ActivityVip.this, order);
		}

	}

	private class PlanPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Clears the selection on the tab of the previous page, tracked in currentPage, before
		 * marking the new one; the lookup works only because tab tags equal page indices.
		 */
		@Override
		public void onPageSelected(int position) {
			ActivityVip.this.tabLayout.findViewWithTag(currentPage).setSelected(false);
			ActivityVip.this.tabLayout.findViewWithTag(position).setSelected(true);
			currentPage = position;
		}

	}

	static {
		DEFAULT_STATE = 0;
	}

	/**
	 * Plan id from the intent's "id" extra, passed to each page's bindPlans.
	 */
	private int planId;
	/**
	 * About and agreement links from the last plan load; null before any load, so openWebPage
	 * ignores taps until then.
	 */
	private String url;
	private String agreementUrl;

	private ViewDownloadStatusBox statusBox;
	private DialogVipSuccessTips successDialog;
	private ProgressDialog progressDialog;

	private SimpleDraweeView banner;
	private TextView descText;
	private ImageView statusIcon;
	private Button actionButton;

	private ViewPager planPager;
	private LinearLayout tabLayout;
	/**
	 * Maps plan group id to its tab title string id; SparseIntArray returns 0 for unknown groups,
	 * which applyVipInfo uses to drop them.
	 */
	private SparseIntArray tabTitles;
	private PlanPagerAdapter planAdapter;
	/**
	 * Group ids in page order: entry i is page i and the tab tagged i.
	 */
	private List<Integer> planIds;
	private SparseArray<List<PayOption>> plansByGroup;
	private SparseArray<VipPlanGroupView> pageViews;
	private int currentPage;

	private View.OnClickListener tabClickListener;
	private LoadPlansTask loadTask;
	private PurchaseTask purchaseTask;

	/**
	 * Set once a payment returns success; published in onDestroy.
	 */
	private boolean purchased;

	public ActivityVip() {
		super();
		tabTitles = new SparseIntArray();
		planIds = new ArrayList<Integer>();
		plansByGroup = new SparseArray<List<PayOption>>();
		pageViews = new SparseArray<VipPlanGroupView>();
		currentPage = 0;
		tabClickListener = new TabClickListener();
		purchased = false;
	}

	/**
	 * Rebuilds the header, tabs and pages from a loaded group, then selects the page of the
	 * server's preferred group. Example: options in groups 2, 2, 5, 3 give planIds [2, 3] and tabs
	 * tagged 0 and 1, while group 5 is dropped for lacking a title; with priority 3 the pager
	 * moves to page 1, and with no match it stays where it is.
	 */
	private void applyVipInfo(OrderPayGroup group, int priorityId) {
		this.url = group.tip;
		this.agreementUrl = group.icon;

		// type 1 is the active VIP state: the description includes the value stored in name and
		// the button offers renewal.
		if (group.type == 1) {
			Uri uri = new Uri.Builder().scheme("res")
					.path(String.valueOf(R.drawable.vip_middle_image)).build();
			this.banner.setImageURI(uri);
			this.descText.setText(getResources().getString(R.string.vip_status_desc, group.name));
			this.statusIcon.setVisibility(View.VISIBLE);
			this.actionButton.setText(R.string.vip_renew);
		} else {
			Uri uri = new Uri.Builder().scheme("res")
					.path(String.valueOf(R.drawable.vip_banner)).build();
			this.banner.setImageURI(uri);
			this.descText.setText(R.string.vip_banner_caption);
			this.statusIcon.setVisibility(View.GONE);
			this.actionButton.setText(R.string.vip_open);
		}

		// Old groups and tabs are cleared so a reload does not duplicate them; pageViews is kept,
		// so cached page views are reused.
		plansByGroup.clear();
		planIds.clear();
		this.tabLayout.removeAllViews();
		int i = 0;
		for (PayOption plan : group.options) {
			if (tabTitles.get(plan.wayGroup) != 0) {
				List<PayOption> plans = plansByGroup.get(plan.wayGroup);
				if (plans == null) {
					plans = new ArrayList<PayOption>();
					plansByGroup.append(plan.wayGroup, plans);
					planIds.add(plan.wayGroup);
					// one equally weighted tab per plan group, tagged with its page index
					TextView tab = new TextView(this);
					tab.setTag(i);
					tab.setOnClickListener(tabClickListener);
					tab.setGravity(Gravity.CENTER);
					tab.setText(tabTitles.get(plan.wayGroup));
					tab.setTextColor(getResources().getColorStateList(R.color.vip_tab_text));
					tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT);
					params.weight = 1.0F;
					tab.setLayoutParams(params);
					this.tabLayout.addView(tab);
					++i;
				}
				plans.add(plan);
			}
		}

		// Notified only after planIds is complete, since getCount reads its size.
		this.planAdapter.notifyDataSetChanged();

		for (int index = 0; index < planIds.size(); ++index) {
			if (planIds.get(index) == group.priority) {
				this.planPager.setCurrentItem(index, true);
				break;
			}
		}

		// Flag 2 comes only from a successful payment in onActivityResult.
		if (priorityId == 2) {
			showDlgVipSuccessTips(group.name, group.tip);
		}

		// The user's stored VIP status follows the reply's type on every successful load.
		UserManager.getInstance().getUser().setVipStatus(group.type);
		UserManager.getInstance().saveCoin(activityContext);
		UserManager.getInstance().notifyLogout();
	}

	/**
	 * Cancels any load still running before starting a new one; the flag is carried through to
	 * onPostExecute.
	 */
	private void loadPlans(int priorityId) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		loadTask = new LoadPlansTask(priorityId);
		loadTask.executeOnThreadPool();
	}

	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_warning);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The dialog is created on first use and reshown afterwards; it is indeterminate.
	 */
	private void showProgress() {
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true);
		else
			progressDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before the adapter is set, so the first page binding already sees it.
		planId = getIntent().getIntExtra("id", 0);

		setContentView(R.layout.activity_vip);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		statusBox = findViewById(R.id.status_box);
		statusBox.setIDownloadStatusBoxBtn(this);
		this.banner = (SimpleDraweeView) findViewById(R.id.banner);
		this.descText = (TextView) findViewById(R.id.desc_text);
		this.statusIcon = (ImageView) findViewById(R.id.status_icon);
		this.actionButton = (Button) findViewById(R.id.purchase_button);
		this.actionButton.setOnClickListener(this);
		final View aboutButton = findViewById(R.id.action_button);
		aboutButton.setOnClickListener(this);
		TextView clause = (TextView) findViewById(R.id.action_clause);
		clause.setOnClickListener(this);

		// 划下划线
		TextPaint tp = clause.getPaint();
		// OR-ing keeps the flags the paint already has.
		tp.setFlags(tp.getFlags() | Paint.UNDERLINE_TEXT_FLAG);

		this.planPager = (ViewPager) findViewById(R.id.plan_pager);
		planAdapter = new PlanPagerAdapter();
		this.planPager.setAdapter(planAdapter);
		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(this.planPager);
		indicator.setCurrentItem(this.currentPage);
		indicator.setOnPageChangeListener(new PlanPageChangeListener());

		this.tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		// Titles must be registered before loadPlans, since applyVipInfo keeps only groups listed
		// here.
		tabTitles.append(1, R.string.vip_month);
		tabTitles.append(2, R.string.pay_way_alipay);
		tabTitles.append(3, R.string.pay_way_google_play);
		tabTitles.append(4, R.string.pay_way_pagsmile_play);
		if (UserManager.getInstance().isLoginValid()) {
			loadPlans(1);
		} else {
			ActivityUserLogin.startForResult(this, 1002);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_clause:
			openWebPage(R.string.vip_clause, this.agreementUrl);
			break;
		case R.id.action_button:
			openWebPage(R.string.vip_about, this.url);
			break;
		case R.id.purchase_button:
			// The current page index maps through planIds to the group id that keys the cached
			// page view; a page never instantiated has no view, and the tap then does nothing.
			int planGroupId = this.planIds.get(this.planPager.getCurrentItem());
			VipPlanGroupView groupView = this.pageViews.get(planGroupId);
			if (groupView != null) {
				PayOption option = groupView.getSelectedPlan();
				// The option's price is passed as the selected plan id, while the order body
				// carries the option's id, value and plt 1.
				int selectedPlanId = option.price;
				JSONObject orderJson = new JSONObject();
				try {
					orderJson.put("id", option.id);
					orderJson.put("value", option.value);
					orderJson.put("plt", 1);
				} catch (JSONException e) {

				}

				String orderInfo = orderJson.toString();
				String orderTitle = getString(R.string.vip_plan_title, option.value);

				// Any purchase task still running is cancelled before a new one starts.
				if (purchaseTask != null) {
					purchaseTask.cancel(true);
				}

				purchaseTask = new PurchaseTask(planGroupId, selectedPlanId, orderInfo, orderTitle);
				purchaseTask.executeOnThreadPool();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1001) {
			// Payment success records the purchase, reports RESULT_OK to the caller and reloads
			// with flag 2, which shows the success dialog.
			if (resultCode == 1) {
				purchased = true;
				setResult(RESULT_OK);
				BadgeCounter.getInstance().setNotifyPending();
				loadPlans(2);
			}
		} else if (requestCode == 1002) {
			// Cancelling login closes the screen, since plans cannot load without it.
			if (resultCode == RESULT_OK) {
				loadPlans(1);
			} else {
				finish();
			}
		}
	}

	private void openWebPage(int titleId, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		Intent intent = new Intent(this, ActivityWebView.class);
		intent.putExtra("key_flag", 0);
		intent.putExtra("key_title", getString(titleId));
		intent.putExtra("key_url", url);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sticky Flagged event tells subscribers whether a purchase succeeded, even those that
		// register after this activity is gone.
		EventBus.getDefault().postSticky(new Flagged(purchased));
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * The dialog is built once and reused; its data is set after show.
	 */
	private void showDlgVipSuccessTips(String planName, String openVipUrl) {
		if (successDialog == null) {
			successDialog = new DialogVipSuccessTips(this);
			successDialog.setOnDismissListener(new VipDismissListener(this));
		}

		successDialog.show();
		successDialog.setData(planName, openVipUrl);
	}

	@Override
	public void onRetry(int dataType) {
		loadPlans(dataType);
	}
}
