/*
 * Deletes the signed-in user's account. It shows their avatar, nickname and phone and keeps the
 * delete button disabled during a countdown run by CountdownHandler. Users without a phone confirm
 * in a dialog and the request goes out without a code. Users with a phone switch to a code layout,
 * a verification code is requested, and the submit button sends the code they type.
 * DeleteAccountTask posts the request on a pool thread and then shows a success dialog or a toast;
 * onDestroy stops both the countdown and the task.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.widget.SendVercodeButton;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopeer.shadow.ShadowView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the verification-code button's callback and as the click listener for the delete
 * and submit buttons.
 */
public class ActivityDeleteAccount extends BukaTranslucentActivity implements SendVercodeButton.VercodeCallback, View.OnClickListener {
    private LinearLayout phoneLayout;
    private LinearLayout codeLayout;

    private SimpleDraweeView avatarView;
    private TextView nicknameText;
    private TextView phoneText;
    private SendVercodeButton vercodeButton;
    private EditText codeEdit;
    private Button deleteButton;
    private Button submitButton;
    private ShadowView shadowView;

    /**
     * Started in onCreate; onDestroy removes its pending messages.
     */
    private CountdownHandler countdownHandler;
    /**
     * Holds the latest delete request; startDelete cancels the previous one first.
     */
    private DeleteAccountTask deleteTask;

    /**
     * The user key is read when the task is built, on the caller's thread, and not when the
     * request is sent.
     */
    class DeleteAccountTask extends ThreadPoolTask {
        final ActivityDeleteAccount activity = ActivityDeleteAccount.this;
        private String userKey;
        private String vcode;

        public DeleteAccountTask(String vcode) {
            this.userKey = UserManager.getInstance().getUser().getUserKey();
            this.vcode = vcode;
        }

        /**
         * Returns null when the JSON can't be built or the reply is empty; otherwise it returns
         * whatever BaseResponse.parse gives.
         */
        @Override
        protected Object doInBackground(Object... params) {
            BaseResponse reply = null;

            MangaApi meApi = new MangaApi();
            JSONObject object;
            String poststr = "";
            String ret = "";
            try {
                object = new JSONObject();
                object.put("f", "func_cancel_account");
                object.put("userkey", userKey);
                // The code is sent only when it is not empty, so the confirm path, which passes
                // "", sends just the user key.
                if (!TextUtils.isEmpty(vcode)) {
                    object.put("vcode", vcode);
                }
                poststr = object.toString();
            } catch (JSONException e1) {
                return reply;
            }

            ret = meApi.postToServer(poststr);
            if (!ret.equals("")) {
                reply = BaseResponse.parse(ret);
            }

            return reply;
        }

        /**
         * Only ret 0 counts as success. Any other outcome shows the server message, or a fallback
         * string when there is no message.
         */
        @Override
        protected void onPostExecute(Object result) {
            BaseResponse reply = (BaseResponse) result;
            super.onPostExecute(reply);

            if (reply != null && reply.retCode == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(2131689496);
                builder.setMessage(2131689949);
                builder.setPositiveButton(2131689910, null);
                // The listener is handed this task and runs when the success dialog is dismissed.
                builder.setOnDismissListener(new DeleteAccountDismissListener(this));
                builder.show();
            } else {
                String msg;
                if (reply != null && !TextUtils.isEmpty(reply.msg)) {
                    msg = reply.msg;
                } else {
                    msg = getResources().getString(2131689967);
                }

                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Fills the profile views from UserManager and then starts the countdown with what = 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492917);

        // 初始化界面
        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        codeLayout = (LinearLayout) findViewById(R.id.code_layout);
        deleteButton = (Button) findViewById(R.id.delete_account_btn);
        submitButton = (Button) findViewById(R.id.submit_btn);

        deleteButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        nicknameText = (TextView) findViewById(R.id.nickname);
        phoneText = (TextView) findViewById(R.id.phone);
        vercodeButton = (SendVercodeButton) findViewById(R.id.vercode_btn);
        vercodeButton.setISendVercode(this);
        shadowView = (ShadowView) findViewById(R.id.shadowView);
        codeEdit = (EditText) findViewById(R.id.code_edit);

        // 设置头像
        String avatar = UserManager.getInstance().getUser().getAvatarUrl();
        // The new Fresco controller reuses the old one, and an empty URL clears the image.
        if (!TextUtils.isEmpty(avatar)) {
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setOldController(avatarView.getController())
                    .setAutoPlayAnimations(true)
                    .setUri(avatar)
                    .build();
            avatarView.setController(draweeController);
        } else {
            avatarView.setImageURI((String) null);
        }
        nicknameText.setText(UserManager.getInstance().getUser().getNickname());
        phoneText.setText(getString(2131689951, UserManager.getInstance().getUser().getPhone()));

        // 开启倒计时
        countdownHandler = new CountdownHandler(this);
        // The first message is sent at once; each one after it is delayed by one second in
        // handleMessage.
        Message msg = new Message();
        msg.what = 0;
        countdownHandler.sendMessage(msg);
    }

    /**
     * Removing all messages stops the countdown chain, so no step runs after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }

        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
    }

    /**
     * Cancelling first means only the newest request shows a result.
     */
    private void startDelete(String vcode) {
        if (deleteTask != null) {
            deleteTask.cancel(true);
        }

        deleteTask = new DeleteAccountTask(vcode);
        deleteTask.executeOnThreadPool(new Void[0]);
    }

    /**
     * Confirming closes the dialog and deletes without a code, which is the path for users with no
     * phone.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(2131689947);
        builder.setMessage(2131689948);
        builder.setNegativeButton(2131689766, null);
        builder.setPositiveButton(2131689910, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDelete("");
            }
        });
        builder.show();
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public String getPhone() {
        return "";
    }

    /**
     * A non-zero ret shows errmsg, or a formatted string with the code when errmsg is empty. Zero
     * shows errmsg, or a success string. The toast appears only when the chosen text is not empty.
     */
    @Override
    public void onVercodeResult(int ret, String errmsg) {
        String msg = null;
        if (ret != 0) {
            if (TextUtils.isEmpty(errmsg)) {
                msg = getString(2131690860, ret);
            } else {
                msg = errmsg;
            }
        } else if (TextUtils.isEmpty(errmsg)) {
            msg = getString(2131690861);
        } else {
            msg = errmsg;
        }

        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no phone on record, the delete button goes to the confirm dialog. Otherwise it shows
     * the code layout, clears old input and calls the code button's onClick as if it had been
     * tapped. Submit refuses an empty code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_account_btn:
                if (TextUtils.isEmpty(UserManager.getInstance().getUser().getPhone())) {
                    showDeleteConfirm();
                } else {
                    phoneLayout.setVisibility(View.GONE);
                    codeLayout.setVisibility(View.VISIBLE);
                    codeEdit.setText("");
                    vercodeButton.onClick(vercodeButton);
                }
                break;
            case R.id.submit_btn:
                String vcode = codeEdit.getText().toString();
                if (TextUtils.isEmpty(vcode)) {
                    Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    startDelete(vcode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static and holding a WeakReference, so delayed messages don't keep a destroyed activity
     * alive; when the reference is cleared, messages are ignored.
     */
    private static class CountdownHandler extends Handler {
        final WeakReference<ActivityDeleteAccount> activityRef;

        public CountdownHandler(ActivityDeleteAccount host) {
            activityRef = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ActivityDeleteAccount host = activityRef.get();
            if (host != null) {
                // A what value of 0 to 5 keeps the button disabled with the label "(5 - what)".
                // Each step sends what + 1 after 1000 ms, so the label counts from (5) down to
                // (0), and the message with what = 6, about six seconds in, enables the button and
                // restores its plain text.
                if (msg.what <= 5) {
                    host.shadowView.setShadowColor(host.getResources().getColor(2131099832));
                    host.deleteButton.setEnabled(false);
                    host.deleteButton.setTextColor(host.getResources().getColor(2131099793));
                    host.deleteButton.setText(host.getResources().getString(2131689946) + "(" + (5 - msg.what) + ")");
                    Message msgDown = Message.obtain();
                    msgDown.what = msg.what + 1;
                    sendMessageDelayed(msgDown, 1000);
                } else {
                    host.deleteButton.setEnabled(true);
                    host.deleteButton.setTextColor(host.getResources().getColor(2131099936));
                    host.shadowView.setShadowColor(host.getResources().getColor(2131099889));
                    host.deleteButton.setText(host.getResources().getString(2131689946));
                }
            }
        }
    }
}
