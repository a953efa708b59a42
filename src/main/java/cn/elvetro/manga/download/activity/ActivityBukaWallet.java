/*
 * Shows the signed-in user's wallet: monthly tickets, balance, manga coupons and ticket coupons
 * read from a server reply. Taps on the wallet rows open the related screens. onCreate wires the
 * views, then either starts the load or opens login with request code 101, and the login result
 * decides whether to load or close. LoadWalletTask posts the request on a thread pool, parses the
 * reply into a RewardResult, and on the main thread fills the text views through bindWalletInfo or
 * shows a retry box whose button calls loadWallet again. Each resume also scans the clipboard for
 * a shared redemption code and offers to redeem it.
 */
package cn.elvetro.manga.download.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.badge.BadgeCounter;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.RewardResult;
import cn.elvetro.manga.ui.ActivityWebView;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import app.support2.DebugLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBukaWallet extends BukaTranslucentActivity implements
        ViewDownloadStatusBox.OnStatusBoxButtonListener, View.OnClickListener {
    /**
     * Passed as the "key_flag" extra when the help page is opened in ActivityWebView.
     */
    public static final int FLAG_NONE = 0;

    /**
     * The current wallet load, if any. loadWallet cancels the previous task before replacing it,
     * and onDestroy cancels it and clears the field.
     */
    private LoadWalletTask loadTask;
    private ViewDownloadStatusBox statusBox;
    private View badgeView;

    private TextView monthlyTicketText;
    private TextView balanceText;
    private TextView mangaCouponText;
    private TextView ticketCouponText;

    /**
     * Taken from the reply's "url" field by bindWalletInfo. The help row does nothing while this
     * is null or empty, which covers the time before the first successful load.
     */
    private String helpUrl;

    private class LoadWalletTask extends ThreadPoolTask<Void, Void, RewardResult> {

        private int userId;
        private String userKey;

        /**
         * User id and key are read when the task is built on the calling thread, so the background
         * request uses the credentials current at the time loadWallet ran.
         */
        public LoadWalletTask() {
            super();
            userId = UserManager.getInstance().getUser().getUserId();
            userKey = UserManager.getInstance().getUser().getUserKey();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            statusBox.showLoading();
        }

        @Override
        protected RewardResult doInBackground(Void... params) {
            RewardResult result = null;
            MangaApi api = new MangaApi();
            String clientParamStr;
            // The request is a JSON object naming the wallet function plus the user's id and key.
            // If building it fails, the task returns null and onPostExecute shows the network
            // error.
            try {
                JSONObject clientParam = new JSONObject();
                clientParam.put("f", "func_user_wallet");

                clientParam.put("userid", userId);
                clientParam.put("userkey", userKey);

                clientParamStr = clientParam.toString();
            } catch (JSONException e) {
                // no request without parameters
                return result;
            }
            String jsonString = api.postToServer(clientParamStr);
            // An empty or null reply leaves result null, which onPostExecute treats as a failure.
            if (!TextUtils.isEmpty(jsonString) && !TextUtils.isEmpty(jsonString)) {
                result = new RewardResult();
                try {
                    JSONObject resultData = new JSONObject(jsonString);
                    // Missing fields fall back to defaults. A missing "ret" becomes -1, which
                    // counts as failure, and missing amounts become 0.
                    result.retCode = BukaUtils.optInt(resultData, "ret", -1);
                    result.msg = BukaUtils.optString(resultData, "msg", "");
                    result.value1 = BukaUtils.optInt(resultData, "monthly_ticket", 0);
                    result.value2 = BukaUtils.optInt(resultData, "balance", 0);
                    result.value3 = BukaUtils.optInt(resultData, "manga_coupon", 0);
                    result.value4 = BukaUtils.optInt(resultData, "ticket_coupon", 0);
                    // The help page address travels back in the message field and becomes helpUrl.
                    result.message = BukaUtils.optString(resultData, "url", "");
                } catch (JSONException e) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(RewardResult result) {
            super.onPostExecute(result);
            statusBox.hideBox();
            // Only retCode 0 fills the views. A null result or any other code shows the retry box
            // instead.
            if (result != null && result.retCode == 0) {
                bindWalletInfo(ActivityBukaWallet.this,
                        result.value1,
                        result.value2,
                        result.value3,
                        result.value4,
                        result.message);
            } else {
                statusBox.showErrorWithRetry(R.string.tip_common_network_error, R.string.msg_common_retry, 0);
            }

            // Runs after both success and failure, including when result is null.
            FileUtil.showDialogFor(activityContext, result);
        }
    }

    /**
     * Each amount is formatted into a string resource and passed through Html.fromHtml, so those
     * resources may carry markup. The balance goes through showBalance so it is scaled the same
     * way as after a recharge.
     */
    static void bindWalletInfo(ActivityBukaWallet activity,
                               int monthlyTicket, int balance, int couponManga, int couponTicket,
                               String helpUrl) {
        activity.monthlyTicketText.setText(Html.fromHtml(activity.getString(
                R.string.wallet_monthly_ticket, monthlyTicket)));
        activity.showBalance(balance);
        activity.mangaCouponText.setText(Html.fromHtml(
                activity.getString(R.string.title_manga_coupon, couponManga)));
        activity.ticketCouponText.setText(Html.fromHtml(
                activity.getString(R.string.title_balance_coupon, couponTicket)));

        activity.helpUrl = helpUrl;
    }

    /**
     * Looks for a redemption code inside clipboard text that matches the share message and asks
     * the user whether to redeem it.
     */
    private void redeemClipboardCode() {
        String text = null;
        try {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboardManager.hasPrimaryClip()) {
                // Any failure reading the clip, such as an item with no text, is caught below and
                // leaves text null, so the method returns quietly.
                text = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }

        //match string
        String pattern = getString(R.string.tip_reward_share_text);
        // The pattern comes from a string resource, and capture group 1 must hold the code. DOTALL
        // lets it match text that spans line breaks.
        Pattern modePattern = Pattern.compile(pattern, Pattern.DOTALL);
        Matcher matcher = modePattern.matcher(text);
        boolean found = matcher.find();
        if (!found) {
            return;
        }

        try {
            final String code = matcher.group(1);
            DebugLog.log("conversion_code", code);

            //clear clipboard
            ClipboardManager clipboardManager = (ClipboardManager) activityContext.getSystemService(CLIPBOARD_SERVICE);
            // The clipboard is cleared as soon as the text matches, even when the code is empty,
            // so the same text is not offered again on the next resume.
            ClipData data = ClipData.newPlainText(null, "");
            clipboardManager.setPrimaryClip(data);

            if (TextUtils.isEmpty(code)) {
                return;
            }

            AlertDialog.Builder ab = new AlertDialog.Builder(this);

            ab.setMessage(getString(R.string.tip_conversion_code_fill_from_clipboard, code));
            // Yes hands the code to WalletConversionCodeListener, and No uses
            // WalletDismissListener.
            ab.setPositiveButton(R.string.yes, new WalletConversionCodeListener(this, code));
            ab.setNegativeButton(R.string.no, new WalletDismissListener(this));

            ab.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBalance(int balance) {
        // The stored balance is divided by 1000 and shown with two decimals, so 12500 becomes 12.5
        // and is shown as "12.50".
        String rmb = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(balance, 1000.0));
        balanceText.setText(Html.fromHtml(getString(R.string.title_balance, rmb)));
    }

    private void loadWallet() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadWalletTask();
        loadTask.executeOnThreadPool();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the login started from onCreate. On success the wallet loads. Otherwise the
        // activity closes, since it has no user to show.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                loadWallet();
            } else {
                finish();
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            int balance = data.getIntExtra("balance", 0);
            showBalance(balance);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wallet_mgr: {
                // Opening the monthly ticket screen hides the notification badge for the rest of
                // this activity's life.
                badgeView.setVisibility(View.GONE);
                startActivity(new Intent(this, ActivityMonthlyTicket.class));
                break;
            }
            case R.id.coupon_mgr: {
                final String title = getString(R.string.title_coupon_mgr);
                Bundle args = new Bundle();
                // Both coupon lists use type 1. The cls and cls_id values select which list
                // ActivityUserCoupons shows.
                args.putInt("type", 1);
                args.putInt("cls", 2);
                args.putInt("cls_id", 2);
                ActivityUserCoupons.launch(this, title, args);
                break;
            }
            case R.id.btn_recharge: {
                Intent intent = new Intent(this, ActivityBukaRecharge.class);
                startActivityForResult(intent, 102);
                break;
            }
            case R.id.manga_coupon_mgr: {
                final String title = getString(R.string.title_manga_coupon_list);
                Bundle args = new Bundle();
                args.putInt("type", 1);
                args.putInt("cls", 1);
                ActivityUserCoupons.launch(this, title, args);
                break;
            }
            case R.id.conversion_mgr: {
                Intent intent = new Intent(this, ActivityBukaConversionCode.class);
                startActivity(intent);
                break;
            }
            case R.id.help: {
                if (TextUtils.isEmpty(helpUrl)) {
                    break;
                }

                Intent intent = new Intent(this, ActivityWebView.class);
                intent.putExtra("key_flag", FLAG_NONE);
                intent.putExtra("key_title", getString(R.string.title_wallet_faq));
                intent.putExtra("key_url", helpUrl);

                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_wallet);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        monthlyTicketText = (TextView) findViewById(R.id.monthly_ticket);
        balanceText = (TextView) findViewById(R.id.balance);
        mangaCouponText = (TextView) findViewById(R.id.manga_coupon);
        ticketCouponText = (TextView) findViewById(R.id.balange_coupon);

        findViewById(R.id.wallet_mgr).setOnClickListener(this);
        findViewById(R.id.btn_recharge).setOnClickListener(this);
        findViewById(R.id.manga_coupon_mgr).setOnClickListener(this);
        findViewById(R.id.coupon_mgr).setOnClickListener(this);
        findViewById(R.id.conversion_mgr).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);

        badgeView = findViewById(R.id.wallet_badge);
        int notifyCount = BadgeCounter.getInstance().getNotifyCount();
        // The badge is shown only when BadgeCounter reports a positive count.
        badgeView.setVisibility(notifyCount > 0 ? View.VISIBLE : View.GONE);

        statusBox = (ViewDownloadStatusBox) findViewById(R.id.layout_status_box);
        // Retry taps in the status box come back through onRetry.
        statusBox.setIDownloadStatusBoxBtn(this);

        UserManager um = UserManager.getInstance();
        // Without a valid login no request is made; the wallet waits for the 101 result.
        if (um.isLoginValid()) {
            loadWallet();
        } else {
            ActivityUserLogin.startForResult(this, 101);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels an unfinished load when the activity is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one and returns from the screens opened here.
        redeemClipboardCode();
    }

    @Override
    public void onRetry(int flag) {
        // The flag is ignored. Any retry simply starts a fresh load.
        loadWallet();
    }
}
