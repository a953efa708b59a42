/*
 * Screen that asks the server to resend an account activation link for an email passed in by the
 * launching intent, then closes with an OK result. Tapping send starts a SendEmailTask on a pool
 * thread; the task calls MangaApi.getActivateUrl with the email field, and its onPostExecute turns
 * the BaseResponse into a toast. Only the newest send task is tracked: a new tap cancels an
 * unfinished one, and onDestroy cancels it as well.
 */
package cn.elvetro.manga.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.R;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;

public class ActivityEmailActivation extends BukaTranslucentActivity implements
		View.OnClickListener {
	/**
	 * Defaults to "" so the task and the title check have a value when the intent carries no
	 * extras.
	 */
	private String email = "";
	private String message = "";
	private SendEmailTask sendTask;

	class SendEmailTask extends ThreadPoolTask {
		@Override
		protected void onPostExecute(Object result) {
			BaseResponse baseRet = (BaseResponse) result;
			super.onPostExecute(baseRet);
			String msgContent = null;
			// A null response or a nonzero retCode counts as failure. The server's msg is shown
			// when present; otherwise a formatted string shows the code, with -1 used when there
			// was no response at all.
			if (baseRet == null || baseRet.retCode != 0) {
				int retCode = baseRet == null ? -1 : baseRet.retCode;
				if (baseRet != null && !TextUtils.isEmpty(baseRet.msg)) {
					msgContent = baseRet.msg;
				} else {
					msgContent = getString(2131690857,
							retCode);
				}
			} else {
				if (TextUtils.isEmpty(baseRet.msg)) {
					msgContent = getString(2131690858);
				} else {
					msgContent = baseRet.msg;
				}
			}
			Toast.makeText(ActivityEmailActivation.this, msgContent,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			MangaApi api = new MangaApi();
			// Reads the email field set in onCreate. The call runs off the main thread, so the
			// network request does not block the UI.
			BaseResponse response = api.getActivateUrl(email);

			return response;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			// 发送邮箱激活请求
			if (sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED) {
				sendTask.cancel(true);
			}
			sendTask = new SendEmailTask();
			sendTask.executeOnThreadPool();
			break;
		case R.id.done:
			// Done reports RESULT_OK to the caller before closing.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492927);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			email = bundle.getString("key_email");
			message = bundle.getString("key_msg");
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new EmailActivationCloseListener(
				this));

		if (!TextUtils.isEmpty(message)) {
			TextView textView = (TextView) findViewById(R.id.title);
			textView.setText(message);
		}

		View sendbtn = findViewById(R.id.send);
		sendbtn.setOnClickListener(this);
		View donebtn = findViewById(R.id.done);
		donebtn.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Cancels an unfinished send so it is not left running for a destroyed screen.
		if (sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED) {
			sendTask.cancel(true);
			sendTask = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
