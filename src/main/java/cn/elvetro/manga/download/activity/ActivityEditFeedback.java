/*
 * Lets the user write a feedback message and a contact, then sends them to the server along with
 * details about the device. onCreate binds the views, installs KeyboardWatcher and chooses the
 * title from the conversation type in the extras. The type is 6 when the extra is absent and 0
 * when the intent has no extras at all. SubmitTask gathers the session, device and push ids on the
 * thread that creates it, shows a progress dialog, sends the request in the background, and
 * finishes the screen only when the reply has retCode 0.
 */
package cn.elvetro.manga.download.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import cn.elvetro.manga.logic.AppInfo;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.ChannelHelper;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.shelf.FeedbackMessage;
import cn.elvetro.manga.md.model.shelf.ItemListModel;
import cn.elvetro.manga.ui.BukaTranslucentActivity;

import app.push2.PushManager2;
import app.support.KeyboardWatcher;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditFeedback extends BukaTranslucentActivity {
    private ProgressDialog progressDialog;
    /**
     * Sent with the feedback and used to pick the title.
     */
    private int conversationType;

    @BindView(R.id.title)
    TextView titleTv;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.content_et)
    EditText feedbackEt;
    @BindView(R.id.feedback_text_num)
    TextView feedbackTextNumTv;
    @BindView(R.id.contact_et)
    EditText contactEt;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_edit_feedback);

        KeyboardWatcher.install(this);
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            conversationType = bundle.getInt("conversation_type", 6);
        }
        String title = FeedbackMessage.titleFor(this, conversationType);
        toolbar.setNavigationOnClickListener(new EditFeedbackBackListener(this));
        titleTv.setText(title);
    }

    /**
     * The first call creates a progress dialog that spins without a set value and cannot be
     * cancelled; later calls show the same dialog again.
     */
    static void showProgress(ActivityEditFeedback aty) {
        if (aty.progressDialog == null) {
            aty.progressDialog = ProgressDialog.show(aty, null, aty.getString(R.string.message_waiting), true, false);
        } else {
            aty.progressDialog.show();
        }
    }

    /**
     * Does nothing if showProgress was never called.
     */
    static void hideProgress(ActivityEditFeedback aty) {
        if (aty.progressDialog != null) {
            aty.progressDialog.dismiss();
        }
    }

    static void showToast(ActivityEditFeedback aty, int resId) {
        Toast.makeText(aty.context, resId, Toast.LENGTH_LONG).show();
    }

    // 发送意见反馈
    class SubmitTask extends ThreadPoolTask {
        /**
         * These values are read in the constructor on the thread that creates the task, so
         * doInBackground only passes them on.
         */
        protected String sessionKey;
        protected String androidId;
        protected String pushRegId;
        protected String content;
        protected String deviceInfoJson;
        protected String contact;

        public SubmitTask(String content, String contact) {
            this.content = content;
            this.contact = contact;

            sessionKey = UserManager.getInstance().getUser().getSessionKey();
            androidId = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
            pushRegId = PushManager2.getInstance().getPushAgent().getRegistrationId();

            JSONObject obj = new JSONObject();
            try {
                obj.put("phone_model", Build.MODEL);
                obj.put("system_sdk", Build.VERSION.SDK_INT);
                obj.put("system_build_version", Build.VERSION.RELEASE);
                obj.put("app_request_version", BukaUtils.getGridSpan());
                obj.put("app_version_code", AppInfo.getVersionCode());
                obj.put("app_channel", ChannelHelper.getChannel());
                TimeZone tz = TimeZone.getDefault();
                // Converts the raw offset from milliseconds to whole hours; integer division drops
                // any part of an hour, so +5:30 becomes "5" and -3:30 becomes "-3".
                obj.put("time_zone", Integer.toString(tz.getRawOffset() / 1000 / 3600));

                obj.put("user_id", UserManager.getInstance().getUser().getUserId());
            } catch (JSONException e) {
            }

            deviceInfoJson = obj.toString();
        }

        @Override
        protected void onPreExecute() {
            showProgress(ActivityEditFeedback.this);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return new MangaApi().sendFeedback(sessionKey, androidId, pushRegId, content, conversationType, deviceInfoJson, contact);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result gets through the cast and takes the failure branch.
            BaseResponse response = (ItemListModel) result;

            hideProgress(ActivityEditFeedback.this);
            if (response != null && response.retCode == 0) {
                // The screen closes only on retCode 0, so after a failure the typed text stays for
                // another try.
                ActivityEditFeedback.this.finish();
                showToast(ActivityEditFeedback.this, R.string.feedback_submit_succ);
            } else {
                showToast(ActivityEditFeedback.this, R.string.feedback_submit_failed);
            }

            // Runs on success and on failure alike, with the response even when it is null.
            FileUtil.showDialogFor(ActivityEditFeedback.this.context, response);
        }
    }
}
