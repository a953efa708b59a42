/*
 * Edits the signed-in user's VIP title under a strict input rule. As the user types, a watcher
 * strips every character other than ASCII letters, digits, underscores and the CJK ideograph
 * range. It also cuts the text to a display width of 8, with wide characters counting as 2. The
 * save button, handled in onClick, starts VipTitleSaveTask, which posts its own JSON request with
 * the "func_usersetvipinfo" function rather than calling setUserInfo. A zero retCode stores the
 * title on the local user, calls saveTicket and notifyLogout, and finishes; any other outcome
 * shows a failure toast and keeps the screen open.
 */
package cn.elvetro.manga.download.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SimpleResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.BukaTranslucentActivity;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ui.ActivityLauncher;

public class ActivityEditVipTitle extends BukaTranslucentActivity implements View.OnClickListener {

    private EditText titleEdit;
    private TextView errorView;

    private String originalTitle;

    private ProgressDialog progressDialog;
    private VipTitleSaveTask saveTask;

    /**
     * One watcher handles both the character filter in onTextChanged and the width limit in
     * afterTextChanged.
     */
    private VipTitleLengthWatcher lengthWatcher = new VipTitleLengthWatcher();

    private class VipTitleSaveTask extends ThreadPoolTask<Void, Void, SimpleResult> {
        private String title;

        public VipTitleSaveTask(String newTitle) {
            this.title = newTitle;
        }

        /**
         * Returns null in three cases: the user key is null, the JSON cannot be built, or the
         * server answers with an empty string. onPostExecute treats null as failure. Otherwise
         * parse6 turns the response into the result.
         */
        @Override
        protected SimpleResult doInBackground(Void... params) {
            SimpleResult result = null;
            MangaApi api = new MangaApi();
            String userKey = UserManager.getInstance().getUser().getUserKey();
            String actor = this.title;
            if (userKey != null) {
                try {
                    JSONObject req = new JSONObject();
                    req.put("f", "func_usersetvipinfo");
                    req.put("userkey", userKey);
                    req.put("actor", actor);
                    String response = api.postToServer(req.toString());
                    if (!response.equals("")) {
                        result = SimpleResult.parse6(response);
                    }
                } catch (JSONException e) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(SimpleResult result) {
            super.onPostExecute(result);
            ActivityEditVipTitle.this.hideProgress();
            if (result == null || result.retCode != 0) {
                Toast.makeText(ActivityEditVipTitle.this, 2131691091, Toast.LENGTH_LONG).show();
            } else {
                UserManager.getInstance().getUser().setVipTitle(this.title);
                UserManager.getInstance().saveTicket(ActivityEditVipTitle.this);
                UserManager.getInstance().notifyLogout();
                Toast.makeText(ActivityEditVipTitle.this, 2131691092, Toast.LENGTH_LONG).show();
                ActivityEditVipTitle.this.finish();
            }
            // Called for both success and failure, with a result that may be null.
            FileUtil.showDialogFor(ActivityEditVipTitle.this, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivityEditVipTitle.this.showProgress();
        }
    }

    private class VipTitleLengthWatcher implements TextWatcher {
        VipTitleLengthWatcher() {
        }

        // Half-width characters count as 1, full-width characters as 2
        private int measureWidth(String text) {
            int count = 0;
            for (char c : text.toCharArray()) {
                // Code points from ' ' to 8191 and from 65377 to 65439 add 1. Those from 8192 to
                // 65376, and from 65440 upward, add 2. Anything below ' ' adds nothing. For
                // example, "ab" measures 2 and two CJK ideographs measure 4.
                if ((c < ' ' || c > 8191) && (c < 65377 || c > 65439)) {
                    if ((c >= 8192 && c <= 65376) || c >= 65440) {
                        count += 2;
                    }
                } else {
                    count++;
                }
            }
            return count;
        }

        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
            // Every edit resets the error line to the same resource text, replacing any earlier
            // rejection.
            ActivityEditVipTitle.this.errorView.setText(2131691233);
            String strLimit = editable.toString();
            if (measureWidth(strLimit) > 8) {
                String strLimit2 = editable.toString();
                int index = 0;
                if (!TextUtils.isEmpty(strLimit2)) {
                    int i = strLimit2.length();
                    // Scans prefixes from longest to shortest and keeps the first whose width is 8
                    // or less. For "abcdefghij" (width 10), the prefixes of length 10 and 9 are
                    // rejected and 8 is kept. For five CJK ideographs (width 10), the 4-character
                    // prefix (width 8) is kept.
                    while (true) {
                        if (i <= 0) {
                            break;
                        }
                        String strCheck = strLimit2.substring(0, i);
                        if (measureWidth(strCheck) <= 8) {
                            strLimit2 = strCheck;
                            index = i;
                            break;
                        }
                        i--;
                    }
                }
                // setText fires this watcher again, but the shortened text now measures 8 or less,
                // so that second pass skips this block.
                ActivityEditVipTitle.this.titleEdit.setText(strLimit.substring(0, index));
            }
        }

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        // Removes every character other than letters, digits, underscores and CJK ideographs
        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String string = ActivityEditVipTitle.this.titleEdit.getText().toString();
            String editable = Pattern.compile("[^a-zA-Z0-9_\\u4e00-\\u9fa5]+").matcher(string).replaceAll("");
            // setText is called only when something was removed. It re-fires this watcher, and on
            // that pass the filtered text equals the current text, which stops it repeating.
            if (!string.equals(editable)) {
                ActivityEditVipTitle.this.titleEdit.setText(editable);
            }
            // The cursor always moves to the end, wherever the edit was made.
            ActivityEditVipTitle.this.titleEdit.setSelection(ActivityEditVipTitle.this.titleEdit.length());
        }
    }

    private void showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialog.show(this, null, getString(2131691093), true);
        } else {
            this.progressDialog.show();
        }
    }

    private void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Only the save button is handled. Empty text is ignored, and text equal to originalTitle
     * shows an error. Any other text cancels an earlier save and starts a new one.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == 2131297490) {
            String strNick = ActivityLauncher.getText(this.titleEdit);
            if (!TextUtils.isEmpty(strNick)) {
                if (strNick.equals(this.originalTitle)) {
                    this.errorView.setText(2131690313);
                    return;
                }
                if (this.saveTask != null) {
                    this.saveTask.cancel(true);
                }
                (this.saveTask = new VipTitleSaveTask(strNick)).executeOnThreadPool(new Void[0]);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492926);
        ((Toolbar) findViewById(2131297743)).setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityEditVipTitle.this.finish();
            }
        });
        this.errorView = (TextView) findViewById(2131296731);
        this.titleEdit = (EditText) findViewById(2131298168);
        // Attached before the stored title is set, so that title also passes through the character
        // filter and the width limit.
        this.titleEdit.addTextChangedListener(this.lengthWatcher);
        this.originalTitle = UserManager.getInstance().getUser().getVipTitle();
        this.titleEdit.setText(this.originalTitle);
        // The cursor goes to the end of whatever text remains after the watcher has filtered and
        // cut it.
        this.titleEdit.setSelection(this.titleEdit.getEditableText().length());
        findViewById(2131297490).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels and clears a pending save when the activity is destroyed.
        super.onDestroy();
        if (this.saveTask != null) {
            this.saveTask.cancel(true);
            this.saveTask = null;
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
