/*
 * Base for screens that buy goods: onCreate reads the clsId and gid extras, and a subclass calls
 * one of the start methods to place an order. PayTask places the order off the UI thread behind a
 * spinner dialog. On success it opens ActivityPayForOrder with request 0x0A, whose result code
 * reaches onPayResult through onActivityResult; any other outcome goes to onPayFailed. Subclasses
 * must set payInfo before an order succeeds, because its name becomes the product key.
 */
package cn.elvetro.manga.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.GoodsInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.OrderResult;
import cn.elvetro.manga.logic.PayResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityPayForOrder;

public abstract class ActivityBukaBuy extends BukaTranslucentFragmentActivity {

	// curManga info
	protected int clsId;
	protected int gid;

	protected int ref;
	protected String refParam;

	private PayTask payTask;

	private ProgressDialog progressDialog;

	// support different product
	protected GoodsInfo payInfo;

	/**
	 * Throws NullPointerException if setPayInfo has not been called before a successful order.
	 */
	protected String getProductKey() {
		return payInfo.name;
	}

	/**
	 * Fills the three descriptive fields with empty strings and passes count on.
	 */
	protected void startSimplePay(int payWindowStyle, int clsId,
								  int price, String priceUnit, int count) {
		startPayTask(clsId, payWindowStyle, price, priceUnit, "", "", "", count);
	}

	/**
	 * Always sends a count of 0.
	 */
	protected void startPayWithDetails(int payWindowStyle, int clsId,
									   int price, String priceUnit,
									   String priceDesc, String priceLabel, String imgSrcUrl) {
		startPayTask(clsId, payWindowStyle, price, priceUnit,
				priceDesc, priceLabel, imgSrcUrl, 0);
	}
	
	protected void setPayInfo(GoodsInfo payInfo) {
		this.payInfo = payInfo;
	}

	/**
	 * Receives null when the order request returned nothing, so overrides must handle it.
	 */
	protected void onPayFailed(OrderResult orderResult) {
		// override me
	}

	protected void onPayResult(PayResult payResult) {
		// override me
	}
	
	/**
	 * Arguments are passed on by position: payWindowStyle fills PayTask's ref, price fills its
	 * payId, and the four strings fill param1 to param4.
	 */
	private void startPayTask(int clsId, 
			int payWindowStyle,
			int price, String priceUnit,
			String priceDesc, String priceLabel, 
			String imgSrcUrl, int count) {
		
		int uid = UserManager.getInstance().getUser().getUserId();
		String psw = UserManager.getInstance().getUser().getUserKey();

		// The goods id from the extras is sent as the order's gid.
		int mid = this.gid;

		// Only one order runs at a time; a start while a task is pending or running is ignored.
		if (payTask == null ||
				payTask.getStatus() == AsyncTask.Status.FINISHED) {
			payTask = new PayTask(uid, mid, psw, clsId,
					payWindowStyle, price, priceUnit, priceDesc, priceLabel, imgSrcUrl, count);
			payTask.executeOnThreadPool();
		}
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		clsId = extras.getInt("key_clsid", 0);
		gid = extras.getInt("key_gid", 0);

		// Either id missing (0) finishes the activity.
		if (clsId == 0 || gid == 0) {
			finish();
		}

		ref = extras.getInt("ref", 0);
		// refParam is never null; it falls back to an empty string.
		if (extras.containsKey("ref_param")) {
			refParam = extras.getString("ref_param");
		} else {
			refParam = "";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The pay screen that PayTask opens answers request 0x0A with its result code.
		if (requestCode == 0x0A) {
			PayResult payResult = new PayResult();
			payResult.retCode = resultCode;
			onPayResult(payResult);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// stop all tasks
		if (payTask != null) {
			payTask.cancel(true);
			payTask = null;
		}

		progressDialog = null;
	}

	/**
	 * One dialog per activity, created lazily and reused; it cannot be cancelled, so the spinner
	 * stays until onPostExecute dismisses it.
	 */
	static void showProgressDialog(ActivityBukaBuy activity) {
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			activity.progressDialog
					.setMessage(activity.getResources().getString(
							R.string.paying_desc));
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.setIndeterminate(false);
		}
		activity.progressDialog.show();
	}

	static void dismissProgressDialog(ActivityBukaBuy activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
	}

	/**
	 * Captures the order arguments at construction; onPreExecute shows the spinner, doInBackground
	 * calls placeOrder, and onPostExecute dismisses the spinner and routes the result.
	 */
	class PayTask extends ThreadPoolTask<Void, Void, OrderResult> {

		private int userId;
		private int gid;
		private String sessionKey;
		private int clsId;
		private int ref;
		
		private int payId;
		private String param1;
		private String param2;
		private String param3;
		private String param4;
		
		private int count;

		public PayTask(int userId,
			int gid, String sessionKey, int clsId, int ref, int payId, 
			String param1, String param2, String param3, String param4, int count) {
			this.userId = userId;
			this.gid = gid;
			this.sessionKey = sessionKey;
			this.clsId = clsId;
			this.ref = ref;
			this.payId = payId;
			this.param1 = param1;
			this.param2 = param2;
			this.param3 = param3;
			this.param4 = param4;
			this.count = count;
		}

		@Override
		protected OrderResult doInBackground(Void... params) {
			MangaApi mangaApi = new MangaApi();
			return mangaApi.placeOrder(userId, gid, sessionKey, clsId, ref, 
					payId, param1, param2, param3, param4, count);
		}

		@Override
		protected void onPostExecute(OrderResult result) {
			super.onPostExecute(result);

			dismissProgressDialog(ActivityBukaBuy.this);

			// A retCode of 0 means success; a null result or any other code goes to onPayFailed.
			if (result != null && result.retCode == 0) {
				String productKey = getProductKey();
				// Joins gid and the order id with a comma, so gid 12 and order id 345 give
				// "12,345".
				String payParam = this.gid + "," + result.orderId;
				ActivityPayForOrder.startForResult(ActivityBukaBuy.this,
						0x0A,
						result.orderId,
						payId,
						productKey, productKey, "ORDER",
						payParam,
						result.displayPayWays,
						result.payWays);

			} else {
				onPayFailed(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressDialog(ActivityBukaBuy.this);
		}
	}

}
