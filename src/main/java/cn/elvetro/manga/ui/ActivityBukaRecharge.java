/*
 * Shows a recharge dialog offering three amounts, sends the chosen amount and pay type to a
 * payment manager, and hands the payment code back to the calling activity. onCreate builds the
 * price list and the dialog. The dialog's button callback hides the dialog and calls
 * requestPayment, and the payment manager reports back through onPaymentResult. A successful
 * payment and a dialog cancel both end in finishWithResult, which sets result code 101 with the
 * payment code under "key_result_data" and finishes; code 4 retries the same request.
 */
package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import cn.elvetro.common.payment.PaymentListener;
import cn.elvetro.common.payment.PaymentManager;
import cn.elvetro.common.payment.PaymentRequest;
import cn.elvetro.common.payment.PaymentResult;
import cn.elvetro.common.payment.PriceInfo;
import cn.elvetro.manga.logic.ActivityTracker;
import cn.elvetro.manga.logic.AppLogic;

public class ActivityBukaRecharge extends BukaTranslucentActivity implements
		PaymentListener, DialogCallback {
	private RechargeDialog rechargeDialog;
	private PaymentManager paymentManager;
	private PriceInfo priceInfo;

	/**
	 * The indices point into priceInfo.prices and the dialog's pay types. This activity is passed
	 * as the listener, so the outcome arrives in onPaymentResult.
	 */
	private void requestPayment(int priceIndex, int payTypeIndex) {
		PaymentRequest req = new PaymentRequest();
		req.userId = AppLogic.getInstance().getUser().getId();
		req.title = priceInfo.title;
		req.content = priceInfo.content;
		req.payTypeIndex = payTypeIndex;
		req.priceIndex = priceIndex;
		paymentManager.pay(req, this);
	}

	/**
	 * The dialog is dismissed only while it is still showing, so a dialog already hidden by a
	 * button click is not dismissed again.
	 */
	private void finishWithResult(PaymentResult result) {
		if (rechargeDialog.isShowing()) {
			rechargeDialog.dismiss();
		}

		Intent intent = new Intent();
		intent.putExtra("key_result_data", result.code);
		setResult(101, intent);
		finish();
	}

	// 充值对话框的回调
	@Override
	public void onDialogCancel(Dialog dialog) {
		PaymentResult result = new PaymentResult();
		finishWithResult(result);
	}

	@Override
	public void onDialogButtonClick(Dialog dialog, Button button,
			int priceIndex, int payTypeIndex) {
		// Hiding the dialog instead of dismissing it keeps it on screen-ready state while the
		// payment runs.
		dialog.hide();
		requestPayment(priceIndex, payTypeIndex);
	}

	// 支付结果的回调
	@Override
	public void onPaymentResult(PaymentResult result) {
		String text = null;
		// Codes 0 and 2 only show a message and leave the activity open with the dialog hidden;
		// only code 1 finishes, and unlisted codes are ignored.
		switch (result.code) {
		case 0:
			text = this.getString(2131166067);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		case 1:// 成功
			text = this.getString(R.string.recharge_success);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			finishWithResult(result);
			break;
		case 2:
			text = this.getString(2131166070);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		case 4:// 重新发起支付
			// The retry reuses the original indices, so a request at price index 1 repeats the 500
			// amount.
			requestPayment(result.request.priceIndex, result.request.payTypeIndex);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!AppLogic.getInstance().isLoggedIn()) {
			finish();
		}

		// 获取购买的价格信息
		priceInfo = new PriceInfo();
		priceInfo.title = getString(R.string.recharge_dialog_txt_title);
		priceInfo.content = getString(R.string.recharge_dialog_txt_content);
		// List order sets priceIndex: 0 is 100, 1 is 500, 2 is 1000, and only the first entry has
		// its check flag set true.
		Map<String, Object> price100 = new HashMap<String, Object>();
		price100.put("price_key_amount", Integer.valueOf(100));
		price100.put("price_key_check", Boolean.valueOf(true));
		priceInfo.prices.add(price100);
		Map<String, Object> price500 = new HashMap<String, Object>();
		price500.put("price_key_amount", Integer.valueOf(500));
		price500.put("price_key_check", Boolean.valueOf(false));
		priceInfo.prices.add(price500);
		Map<String, Object> price1000 = new HashMap<String, Object>();
		price1000.put("price_key_amount", Integer.valueOf(1000));
		price1000.put("price_key_check", Boolean.valueOf(false));
		priceInfo.prices.add(price1000);

		// 初始化购买对话框
		rechargeDialog = new RechargeDialog(this, priceInfo);
		rechargeDialog.setCallback(this);
		rechargeDialog.show();

		paymentManager = new PaymentManager(this);

		// The tracker is set up here, released in onDestroy, and told of each pause and resume.
		ActivityTracker.getInstance().init((Context) this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActivityTracker.getInstance().release();
	}

	@Override
	protected void onPause() {
		super.onPause();

		ActivityTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActivityTracker.onResume(this);
	}
}
