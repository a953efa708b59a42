/*
 * Text view that, when clicked, asks the server for a verification code and then counts down
 * before it can be used again. A click reads the phone number and code type from the
 * VercodeCallback, checks the phone for types below 7, cancels any running request and starts a
 * VercodeTask on a thread pool. The task disables the view, posts a JSON request in the background
 * and reports the result to the callback on the main thread. On success, a CountDownHelper keeps
 * the view disabled and shows the seconds left until it re-enables it. Detaching cancels the task
 * and the timer and drops the callback.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.ApiResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVercodeButton extends AppCompatTextView implements View.OnClickListener {
    private VercodeCallback listener;
    private CountDownHelper countDownTimer;
    private VercodeTask task;

    public SendVercodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a callback set through setISendVercode, clicks do nothing.
        if (listener != null) {
            int vercodeType = listener.getType();
            String phoneStr = listener.getPhone();

            // 类型小于7时，要检测手机号码
            if (vercodeType < 7 && !BukaUtils.isValidPhone(phoneStr)) {
                return;
            }

            // Only one request runs at a time: an unfinished earlier task is cancelled before its
            // replacement starts, so the earlier result is not delivered.
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
            task = new VercodeTask(phoneStr, vercodeType);
            task.executeOnThreadPool();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (task != null) {
            task.cancel(true);
            task = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Dropping the callback also keeps a task that is finishing from reporting to it.
        listener = null;
    }

    public void setISendVercode(VercodeCallback listener) {
        this.listener = listener;
    }

    public interface VercodeCallback {
        String getPhone();

        int getType();

        void onVercodeResult(int retCode, String msg);
    }

    class CountDownHelper extends CountDownTimer {

        /**
         * Ticks once a second, and the text shows whole seconds left: 49500 ms remaining displays
         * 49.
         */
        public CountDownHelper(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the view becomes clickable again and shows its original
            // label.
            setEnabled(true);
            setText(R.string.md_get_verify_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setEnabled(false);
            setText(getResources().getString(R.string.md_remain_time, millisUntilFinished / 1000));
        }
    }

    class VercodeTask extends ThreadPoolTask<Void, Void, ApiResponse> {
        private String phone;
        private int type;

        public VercodeTask(String phone, int type) {
            this.phone = phone;
            this.type = type;
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            MangaApi api = new MangaApi();
            int vercodeType = type;
            String phoneStr = phone;
            // The user key is read for every request but only added to the request for type 7.
            String userkey = UserManager.getInstance().getUser().getUserKey();
            String json;
            try {
                JSONObject obj = new JSONObject();
                obj.put("f", "func_getvcode");
                obj.put("type", vercodeType);
                obj.put("phone_num", phoneStr);
                if (vercodeType == 7) {
                    obj.put("userkey", userkey);
                }
                json = obj.toString();
            } catch (JSONException e) {
                return null;
            }
            String responseJson = api.postToServer(json);
            // An empty response body gives null, as does a JSON build failure, and onPostExecute
            // treats null as failure.
            return !responseJson.equals("") ? ApiResponse.fromJson(responseJson) : null;
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);

            if (response != null) {
                if (listener != null) {
                    listener.onVercodeResult(response.retCode, response.msg);
                }

                // A nonzero retCode re-enables the view at once; zero starts the cooldown.
                if (response.retCode != 0) {
                    setEnabled(true);
                } else {
                    int retryInterval = response.retryInterval;
                    // The default cooldown is 50 seconds. A positive retryInterval, in seconds,
                    // overrides it: 60 gives 60000 ms.
                    long interval = 50 * 1000;
                    if (retryInterval > 0) {
                        interval = retryInterval * 1000;
                    }
                    countDownTimer = new CountDownHelper(interval);
                    countDownTimer.start();
                }
            } else {
                setEnabled(true);
                if (listener != null) {
                    // -1 with a null message tells the callback that no response was received or
                    // parsed.
                    listener.onVercodeResult(-1, null);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the view before the request blocks repeated taps while the request is in
            // flight.
            setEnabled(false);
        }
    }
}
