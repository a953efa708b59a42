/*
 * Lets the user redeem a code. onCreate wires the toolbar and the OK button, and starts a
 * redemption at once when the launching intent carries a non-empty "code" extra. RedeemTask shows
 * a progress dialog, then posts a JSON request with the function name, user key and code on a
 * background thread. It parses the reply's ret, msg and info into a TextResponse. Back on the UI
 * thread it hides the dialog and either shows the success text in a dialog that closes the screen,
 * or hands the failure to FileUtil.showDialogFor.
 */
package cn.elvetro.manga.download.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.TextResponse;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.BukaTranslucentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换码界面
 */
public class ActivityBukaConversionCode extends BukaTranslucentActivity implements View.OnClickListener {

	private EditText codeInput;
	
	/**
	 * Created on the first showProgress call and reused after that, so a second redemption shows
	 * the same dialog again instead of stacking a new one.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Used only for a successful redemption. Pressing OK finishes the activity, so the screen
	 * closes once the success message is acknowledged.
	 */
	private void showMessageDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.notify_dialog_title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.notify_dialog_btn_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}
	
	/**
	 * The dialog is indeterminate and not cancelable (the true, false arguments), so the user
	 * cannot dismiss it while the request is running.
	 */
	static void showProgress(ActivityBukaConversionCode activity) {
		if (activity.progressDialog == null) {
			activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.commiting_data), true, false);
		} else {
			activity.progressDialog.show();
		}
	}
	
	/**
	 * Does nothing if no dialog has been created yet.
	 */
	static void hideProgress(ActivityBukaConversionCode activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
	}
	
	/**
	 * 兑换任务
	 */
	public class RedeemTask extends ThreadPoolTask<Void, Void, TextResponse> {
		
		/**
		 * Code and user key are captured on the UI thread when the task is built, so the
		 * background work never reads views.
		 */
		private String code;
		
		private String userKey;
		
		public RedeemTask(String code, String userKey) {
			this.code = code;
			this.userKey = userKey;
		}

		@Override
		protected void onPreExecute() {
			showProgress(ActivityBukaConversionCode.this);
		}

		@Override
		protected TextResponse doInBackground(Void... params) {
			MangaApi mangaApi = new MangaApi();
			TextResponse response = null;
			String request;
			try {
				JSONObject requestJson = new JSONObject();
				requestJson.put("f", "func_redeem");
				requestJson.put("userkey", userKey);
				requestJson.put("code", code);
				request = requestJson.toString();
			} catch (JSONException e) {
				return response;
			}

			String result = mangaApi.postToServer(request);
			if (!result.equals("")) {
				TextResponse parsed = new TextResponse();
				try {
					JSONObject json = new JSONObject(result);
					// getInt throws when "ret" is missing, so such a reply falls into the catch
					// and is treated like a malformed one. msg and info default to "".
					parsed.retCode = json.getInt("ret");
					parsed.msg = BukaUtils.optString(json, "msg", "");
					parsed.text = json.has("info") ? json.getString("info") : "";
					response = parsed;
				} catch (JSONException e) {
					// a malformed reply is treated as no reply
				}
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(TextResponse response) {
			hideProgress(ActivityBukaConversionCode.this);
			// A null response becomes retCode -1 with the connect_server_failed message, so the
			// error branch always has text to show.
			if (response == null) {
				response = new TextResponse();
				response.retCode = -1;
				response.msg = getResources().getString(R.string.connect_server_failed);
			}
			// Only retCode 0 counts as success, and the server's info text is shown. Any other
			// code, including the -1 set above, goes to FileUtil.showDialogFor.
			if (response.retCode == 0) {
				showMessageDialog(response.text);
			} else {
				FileUtil.showDialogFor(context, response);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			String code = codeInput.getText().toString();
			// Empty input shows a toast and sends nothing. Whitespace is not empty, so it is sent
			// as typed.
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, R.string.conversion_input_code, Toast.LENGTH_SHORT).show();
			} else {
				// The user key is read from UserManager at click time, and each click starts a new
				// task.
				new RedeemTask(code, UserManager.getInstance().getUser().getUserKey()).executeOnThreadPool();
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversion);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
		
		TextView button = (TextView) findViewById(R.id.ok);
		codeInput = (EditText) findViewById(R.id.code);
		button.setOnClickListener(this);
		
		//尝试自动填充兑换码
		String code = getIntent().getStringExtra("code");
		// A prefilled code is redeemed immediately, without the user pressing OK.
		if (!TextUtils.isEmpty(code)) {
			codeInput.setText(code);
			new RedeemTask(code, UserManager.getInstance().getUser().getUserKey()).executeOnThreadPool();
		}
	}
}
