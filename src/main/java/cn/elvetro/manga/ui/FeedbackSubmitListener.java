package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.support2.DeviceIdUtil;
import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;

/**
 * Sends the typed feedback under the screen's feedback type; the screen closes once it is
 * accepted.
 */
class FeedbackSubmitListener implements View.OnClickListener {
	final ActivityFeedback activity;

	FeedbackSubmitListener(ActivityFeedback activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final String text = ((EditText) activity.findViewById(R.id.editFeedback)).getText().toString().trim();
		final String userKey = UserManager.getInstance().isLogged()
				? UserManager.getInstance().getUser().getUserKey() : "";
		v.setEnabled(false);
		new ThreadPoolTask<Object, Void, BaseResponse>() {
			@Override
			protected BaseResponse doInBackground(Object... params) {
				return new MangaApi().sendFeedback(userKey, DeviceIdUtil.getDeviceId(), "", text,
						activity.feedbackType, "", "");
			}

			@Override
			protected void onPostExecute(BaseResponse result) {
				if (result != null && result.retCode == 0) {
					Toast.makeText(activity, R.string.feedback_submit_succ, Toast.LENGTH_SHORT).show();
					activity.finish();
				} else {
					Toast.makeText(activity, R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
					activity.findViewById(R.id.btnSubmit).setEnabled(true);
				}
			}
		}.executeOnThreadPool();
	}
}
