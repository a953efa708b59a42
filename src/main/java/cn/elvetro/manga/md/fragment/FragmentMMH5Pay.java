/*
 * Collects a phone number and posts a pay-order request to the server on a background task. On
 * success it records the returned pay id and opens ActivityMMH5Pay with the order URL. The outcome
 * arrives later as an EventBus StringPair, which is matched against that pay id and reported to
 * the host's PayResultListener as 0 or -1. payId is saved to and restored from instance state, so
 * a recreated fragment can still match the event.
 */
package cn.elvetro.manga.md.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PackageNameHolder;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityMMH5Pay;
import cn.elvetro.manga.md.model.LinkResult;
import cn.elvetro.manga.md.model.values.StringPair;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import cn.elvetro.manga.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMMH5Pay extends BukaBaseSupportFragment {
	public static final String TAG = FragmentMMH5Pay.class.getName();

	@BindView(R.id.entry_phone_number)
	EditText phoneNumberEt;

	private ProgressDialog progressDialog;
	private PayResultListener resultListener;
	/**
	 * Holds the response's "payid"; it stays null until an order succeeds.
	 */
	private String payId;
	
	/**
	 * price, act, args and body come from the fragment arguments and are sent unchanged in the
	 * order request.
	 */
	private int price;
	private String act;
	private String args;
	private String body;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context != null && context instanceof PayResultListener) {
			resultListener = (PayResultListener) context;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A payId saved before recreation is restored so a late result event still matches.
		if (savedInstanceState != null) {
			String s = savedInstanceState.getString("pay_id");
			if (!TextUtils.isEmpty(s)) {
				payId = s;
			}
		}

		Bundle bundle = getArguments();
		if (bundle != null) {
			this.price = bundle.getInt("price");
			this.act = bundle.getString("act");
			this.args = bundle.getString("args");
			this.body = bundle.getString("body");
		}

		// Registered in onCreate and unregistered in onDestroy, so events are received for the
		// whole fragment life, including while the pay activity is in front.
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_mm_pay, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMMH5PayResultEvent(StringPair pair) {
		// payId stays null until an order succeeds, so an event that arrives before that is
		// ignored here.
		if (payId != null && payId.equals(pair.first)) {
			if (resultListener != null) {
				int code = -1;
				// 结果为0 时说明充值成功
				if ("000".equals(pair.second)) {
					code = 0;
				}
				resultListener.onPayResult(code);
			}
		}
	}

	/**
	 * Returns false without saving or posting when the field is empty. Otherwise it stores the
	 * number under "phone_number" and returns true as soon as the task starts, not when the order
	 * succeeds.
	 */
	public boolean submitPhoneNumber() {
		String number = phoneNumberEt.getText().toString();
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		AppPrefs.getInstance().getPrefsEditor(getContext()).putString("phone_number", number).apply();
		new PayOrderTask().executeOnThreadPool(new String[]{number});
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pay_id", payId);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Binding must happen before phoneNumberEt is used below.
		ButterKnife.bind(this, view);

		String phoneNumber = AppPrefs.getInstance().getPhoneNumber(getContext());
		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneNumberEt.setText(phoneNumber);
			// Puts the cursor after the pre-filled number.
			phoneNumberEt.setSelection(phoneNumber.length());
		}
	}

	public interface PayResultListener {

		void onPayResult(int resultCode);
	}

	/**
	 * A single dialog is created on first use and then reused with a new message.
	 */
	static void showProgress(FragmentMMH5Pay fragment, int resId) {
		if (fragment.progressDialog == null) {
			fragment.progressDialog = ProgressDialog.show(fragment.getContext(), null, fragment.getString(resId), true);
		} else {
			fragment.progressDialog.setMessage(fragment.getString(resId));
			fragment.progressDialog.show();
		}
	}

	static void dismissProgress(FragmentMMH5Pay fragment) {
		if (fragment.progressDialog != null) {
			fragment.progressDialog.dismiss();
		}
	}
	
	private class PayOrderTask extends ThreadPoolTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(FragmentMMH5Pay.this, R.string.loading_pay);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// params is the String[] passed by submitPhoneNumber, holding only the phone number.
			String phoneNumber = ((String[]) params)[0];
			String userKey = UserManager.getInstance().getUser().getUserKey();
			MangaApi api = new MangaApi();
			LinkResult result = null;
			int price = FragmentMMH5Pay.this.price;
			String act = FragmentMMH5Pay.this.act;
			String args = FragmentMMH5Pay.this.args;
			String body = FragmentMMH5Pay.this.body;

			String postData = null;
			try {
				JSONObject json = new JSONObject();
				json.put("f", "func_mmh5_pay_order");
				json.put("userkey", userKey);
				// sum and plt are sent as strings, with plt fixed at 9.
				json.put("sum", String.valueOf(price));
				json.put("plt", String.valueOf(9));
				json.put("act", act);
				json.put("args", args);
				json.put("body", body);
				json.put("package", PackageNameHolder.getPackageName());
				json.put("phonenumber", phoneNumber);

				postData = json.toString();
			} catch (JSONException e) {
				return null;
			}

			String json = api.postToServer(postData);
			if (!TextUtils.isEmpty(json)) {
				if (!TextUtils.isEmpty(json)) {
					JSONObject jsonObject = BukaUtils.parseJsonObject(json);
					if (jsonObject != null) {
						result = new LinkResult();

						// A missing "ret" defaults to 0. LinkResult's url field carries the pay id
						// and its text field carries info.order_url.
						result.retCode = BukaUtils.optInt(jsonObject, "ret", 0);
						result.msg = BukaUtils.optString(jsonObject, "msg", "");
						result.url = BukaUtils.optString(jsonObject, "payid", "");

						jsonObject = BukaUtils.optJsonObject(jsonObject, "info");
						if (jsonObject != null) {
							result.text = BukaUtils.optString(jsonObject, "order_url", "");
						}
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object object) {
			LinkResult result = (LinkResult) object;
			super.onPostExecute(result);
			dismissProgress(FragmentMMH5Pay.this);

			// The dialog is dismissed first, so a detached fragment still closes it before
			// returning.
			if (getActivity() == null) {
				return;
			}

			// Success needs ret 0 and a non-empty order URL. payId is set before launching, so the
			// later event can match it.
			if (result != null && result.retCode == 0 && !TextUtils.isEmpty(result.text)) {
				payId = result.url;
				Context context = getContext();
				String url = result.text;
				String title = getString(R.string.pay_xiao_mi_pay);
				Intent intent = new Intent(context, ActivityMMH5Pay.class);
				intent.putExtra("key_title", title);
				intent.putExtra("key_url", url);
				intent.putExtra("key_flag", 0);
				context.startActivity(intent);
			} else {
				// The server's msg is preferred; if it is absent, the loading_failed string is
				// shown.
				String msg = null;
				if (result != null && !TextUtils.isEmpty(result.msg)) {
					msg = result.msg;
				} else {
					msg = getString(R.string.loading_failed);
				}

				Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
				toast.show();
			}

			// Runs after either branch with the raw result, which may be null.
			FileUtil.showDialogFor(getContext(), result);
		}
	}
}
