/*
 * A name-editing panel, shown inside a layout, that changes the signed-in user's display name.
 * init looks up the child views and attaches the listeners, and it must run before show. Confirm
 * hides the keyboard and calls submitUserName. That method rejects names over maxLength or equal
 * to the current name; otherwise it starts a UserNameTask, which calls MangaApi.setUserInfo. When
 * the task finishes, it either hides the panel and notifies the listener, or shows a tip or dialog
 * and brings the form back. setTipsType maps tip codes to messages and colors.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SimpleResult;
import cn.elvetro.manga.logic.UserManager;

import ui.ActivityLauncher;

public class HDViewSetUserName extends RelativeLayout {

    public static final int DEFAULT_TIPS = 0;
    private LinearLayout contentLayout;
    private HDViewLoadingBox loadingBox;
    private Button confirmButton;
    private Button cancelButton;
    private EditText nameInput;
    private TextView tipsView;
    private OnUserNameListener listener;
    /**
     * Default limit, checked in submitUserName and shown in tip type 5; setMaxLength also applies
     * it as an input filter.
     */
    private int maxLength = 32;
    private String userKey;

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 隐藏输入法
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Only the confirm and cancel buttons get this listener, so any other id here is
            // cancel.
            if (v.getId() == 2131297549) {
                submitUserName(HDViewSetUserName.this);
            } else {
                dismiss();
            }
        }
    }

    class LoadingBoxListener implements HDViewLoadingBox.LoadingBoxListener {
        @Override
        public void onRetry(int taskId) {
            // Retry only brings the form back; it does not resend the request.
            setLoading(false);
        }
    }

    class UserNameTask extends ThreadPoolTask<Void, Void, Void> {
        private String name;
        private SimpleResult result = null;
        private String userKey;

        public UserNameTask(String userKey, String name) {
            this.name = name;
            this.userKey = userKey;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The result is kept in a field for onPostExecute; a null result is shown as tip type
            // 3.
            result = new MangaApi().setUserInfo(userKey, "name", name);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoading(true);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Return code 0 hides the panel and reports the name, and 102 shows tip type 2. Any
            // other code shows the server message in a dialog when there is one, and a null result
            // shows tip type 3.
            if (result != null && result.retCode == 0) {
                setVisibility(GONE);
                if (listener != null) {
                    ((HDActivityLogin.UserNameTipsListener) listener).onUserNameConfirm(name);
                }
            } else if (result != null) {
                if (result.retCode == 102) {
                    setTipsType(2);
                    setLoading(false);
                } else {
                    if (!TextUtils.isEmpty(result.message)) {
                        ActivityLauncher.showDialog(new AlertDialog.Builder(HDViewSetUserName.this.getContext()), 2131689496,
                                result.message, 2131689722, null);
                    }
                    setLoading(false);
                }
            } else {
                setTipsType(3);
                setLoading(false);
            }

            // Called for every outcome, including success and a null result.
            FileUtil.showDialogFor(getContext(), result);
        }
    }

    public HDViewSetUserName(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void init(OnUserNameListener listener) {
        this.listener = listener;
        // Runs after inflation, because the children must already exist for findViewById to find
        // them.
        contentLayout = (LinearLayout) findViewById(2131296279);
        loadingBox = (HDViewLoadingBox) findViewById(2131297099);
        confirmButton = (Button) findViewById(2131297549);
        cancelButton = (Button) findViewById(2131297547);
        nameInput = (EditText) findViewById(2131297548);
        tipsView = (TextView) findViewById(2131297550);
        confirmButton.setOnClickListener(new ClickListener());
        cancelButton.setOnClickListener(new ClickListener());
        loadingBox.setViewLoadingBoxListener(new LoadingBoxListener());
        // View.setOnClickListener makes the panel clickable even with a null listener, so taps on
        // the panel are consumed here and do not reach views behind it.
        setOnClickListener(null);
    }

    public void release() {
        // Clears the view references. The setters check these fields for null and do nothing
        // afterwards, but show and the click listener do not check.
        setVisibility(View.GONE);
        listener = null;
        if (loadingBox != null) {
            loadingBox.setViewLoadingBoxListener(null);
            loadingBox = null;
        }
        nameInput = null;
        confirmButton = null;
        cancelButton = null;
        contentLayout = null;
        tipsView = null;
    }

    public void dismiss() {
        // Notifies the listener's cancel callback before hiding the panel.
        if (listener != null) {
            ((HDActivityLogin.UserNameTipsListener) listener).onCancel();
        }
        setVisibility(View.GONE);
    }

    public void setLoading(boolean isLoading) {
        // Swaps the form and the loading box; it does nothing if either is missing.
        if (loadingBox != null && contentLayout != null) {
            if (isLoading) {
                contentLayout.setVisibility(GONE);
                loadingBox.showLoading();
            } else {
                loadingBox.hide();
                contentLayout.setVisibility(VISIBLE);
            }
        }
    }

    public void setMaxLength(int maxLength) {
        if (nameInput != null) {
            // maxLength is stored only when the input exists, so a call before init changes
            // nothing.
            this.maxLength = maxLength;
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    public void show() {
        // Resets the tip to the default message each time the panel opens.
        setTipsType(DEFAULT_TIPS);
        setVisibility(View.VISIBLE);
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
    }

    public void setText(String name) {
        if (nameInput != null) {
            nameInput.setText(name);
        }
    }

    public void setTipsType(int tipsType) {
        if (tipsView == null) {
            return;
        }
        // Codes 1 to 5 use the same orange-red error color, and code 0 uses dark grey. Unknown
        // codes leave the tip unchanged. Type 5 inserts maxLength into its message.
        if (tipsType == 1) {
            tipsView.setText(getContext().getString(2131690875));
            tipsView.setTextColor(0xFFC3541B);
        } else if (tipsType == 2) {
            tipsView.setText(getContext().getString(2131690873));
            tipsView.setTextColor(0xFFC3541B);
        } else if (tipsType == 3) {
            tipsView.setText(getContext().getString(2131690874));
            tipsView.setTextColor(0xFFC3541B);
        } else if (tipsType == 0) {
            tipsView.setText(getContext().getString(2131690878));
            tipsView.setTextColor(0xFF3A3A3A);
        } else if (tipsType == 4) {
            tipsView.setText(getContext().getString(2131690877));
            tipsView.setTextColor(0xFFC3541B);
        } else if (tipsType == 5) {
            tipsView.setText(String.format(getContext().getString(2131690876), maxLength));
            tipsView.setTextColor(0xFFC3541B);
        }
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    static void submitUserName(HDViewSetUserName dialogView) {
        if (dialogView.nameInput != null) {
            String name = ActivityLauncher.getText(dialogView.nameInput);
            int errorType = 0;
            // With the default of 32, a 33-character name sets error type 5 and no request is
            // sent.
            if (name != null && name.length() > dialogView.maxLength) {
                errorType = 5;
            }

            if (errorType != 0) {
                dialogView.setTipsType(errorType);
                dialogView.setLoading(false);
            } else {
                // Unchanged name: nothing to submit
                if (name.equals(UserManager.getInstance().getUser().getName())) {
                    // Compares against the name held by UserManager, so resubmitting the current
                    // name shows tip type 4.
                    dialogView.setTipsType(4);
                    dialogView.setLoading(false);
                } else {
                    // This method is static, so the inner task is created through dialogView.new.
                    // The task takes the userKey at submit time, so a later setUserKey does not
                    // affect a request that is already running.
                    UserNameTask task = dialogView.new UserNameTask(dialogView.userKey, name);
                    task.executeOnThreadPool(new Void[0]);
                }
            }
        }
    }

    public interface OnUserNameListener {
        void onUserNameConfirm(String name);

        void onCancel();
    }
}
