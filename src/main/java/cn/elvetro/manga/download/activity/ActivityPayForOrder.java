/*
 * Runs the checkout screen for one order. The caller packs the order id, price, name strings,
 * action strings and a list of pay ways into extras. onCreate reads them back and either builds a
 * radio list of the ways, or, with no UI, starts the way at index 0 at once on a transparent
 * window. startPayment checks the chosen way for SMS permission, helper fragments, the time limit
 * and the needed client app, then hands an OrderInfo to a PayLauncher. The launcher's status and
 * the helper fragments' results come back through the listener callbacks, and each callback
 * reports through finishWithResult.
 */
package cn.elvetro.manga.download.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.fragment.FragmentMMH5Pay;
import cn.elvetro.manga.md.fragment.FragmentPhoneChargePay;
import cn.elvetro.manga.md.model.OrderPayWay;
import cn.elvetro.manga.md.model.values.RequestResult;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.R;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import app.pay.BasePayLauncher;
import app.pay.OrderInfo;
import app.pay.PayLauncher;
import app.pay.PayResult;
import app.support2.DocumentUtils;
import app.support.KeyboardWatcher;
import app.util.BukaUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Receives status from the PayLauncher that startPayment creates and results from the phone-charge
 * and MM H5 fragments that onCreate adds; each of the three callbacks sets the caller's result
 * through finishWithResult.
 */
public class ActivityPayForOrder extends BukaTranslucentActivity implements
        View.OnClickListener,
        BasePayLauncher.PayStatusListener, FragmentPhoneChargePay.PayResultListener,
        FragmentMMH5Pay.PayResultListener {
    /**
     * Also the code the exit dialog sets when no callback has set a result yet.
     */
    public final static int DEFAULT_RESULT = RESULT_CANCELED;
    /**
     * When false, onCreate shows no layout and starts a payment immediately, and onPayStatus
     * closes the activity on any outcome.
     */
    private boolean showUi;
    private int orderId;
    private int orderPrice;
    private String orderName;
    private String orderDesc;
    private String orderAct;
    private String orderArgs;
    private ArrayList<OrderPayWay> payWays;
    /**
     * Time limit in seconds, counted from onCreate; 0 means no limit.
     */
    private int overTime;
    /**
     * Index of the chosen way, used for both payWays and payWayButtons; it stays 0 unless a row is
     * preselected or clicked.
     */
    private int selectedIndex = 0;
    private RadioButton[] payWayButtons;
    /**
     * Current launcher; it is released and replaced on each start attempt that reaches the
     * launcher step.
     */
    private BasePayLauncher payHandler;
    /**
     * Set by finishWithResult so the exit dialog does not overwrite a result a callback already
     * reported.
     */
    private boolean resultSet = false;
    private FragmentPhoneChargePay phoneChargeFragment;
    private FragmentMMH5Pay mmH5PayFragment;
    private long startTime;

    /**
     * Only sets the result and does not close the activity, so each caller decides whether to call
     * finish. The order_id extra lets the caller match the result to its order.
     */
    private void finishWithResult(int resultCode) {
        resultSet = true;
        Intent data = new Intent();
        data.putExtra("order_id", orderId);
        setResult(resultCode, data);
    }

    final void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pay_hint);
        builder.setMessage(R.string.pay_exit_hint);
        // The positive button gives up paying: it asks the server to cancel the order, on a new
        // thread so the network call stays off the UI thread, and closes the screen. The user id
        // and pay key are read here, on the UI thread, before that thread starts.
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final int userId = UserManager.getInstance().getUser().getUserId();
                        final String token = UserManager.getInstance().getUser().getPayKey();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new MangaApi().cancelOrder(userId, token, orderId);
                            }
                        }).start();
                        // Skipped when a callback already set a result, so a status 8 reported as
                        // code 3 is kept rather than replaced by RESULT_CANCELED when the user
                        // then leaves.
                        if (!resultSet) {
                            finishWithResult(DEFAULT_RESULT);
                            showToast(getString(R.string.pay_failed_hint));
                        }
                        finish();

                    }
                });
        // The negative button keeps the activity open and the order payable.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Activity variant without a time limit; it delegates to launchPayActivity with overTime 0.
     */
    public static void startForResult(Activity activity, int requestCode, int orderId,
                                      int orderPrice, String orderName, String orderDesc,
                                      String orderAct, String orderArgs, boolean showUi,
                                      ArrayList<OrderPayWay> orderPayWays) {
        launchPayActivity(activity, requestCode, orderId, orderPrice, orderName, orderDesc, orderAct,
                orderArgs, showUi, orderPayWays, 0);
    }

    /**
     * For a fragment, which then gets the result in its own onActivityResult; no time limit.
     */
    public static void startForResult(android.app.Fragment fragment, int requestCode, int orderId,
                                      int orderPrice, String orderName, String orderDesc,
                                      String orderAct, String orderArgs, boolean showUi,
                                      ArrayList<OrderPayWay> orderPayWays) {
        Intent intent = new Intent(fragment.getActivity(), ActivityPayForOrder.class);
        Bundle args = new Bundle();
        args.putInt("order_id", orderId);
        args.putInt("order_price", orderPrice);
        args.putString("order_name", orderName);
        args.putString("order_desc", orderDesc);
        args.putString("order_act", orderAct);
        args.putString("order_args", orderArgs);
        args.putBoolean("show_ui", showUi);
        // pay_way goes in as a parcelable list and is read back in onCreate with
        // getParcelableArrayListExtra.
        args.putParcelableArrayList("pay_way", orderPayWays);
        args.putInt("over_time", 0);
        intent.putExtras(args);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * overTime is the number of seconds after onCreate beyond which startPayment refuses to start;
     * 0 disables the check. The bundle keys here are the ones onCreate reads.
     */
    public static void launchPayActivity(Activity activity, int requestCode, int orderId,
                                         int orderPrice, String orderName,
                                         String orderDesc, String orderAct, String orderArgs, boolean showUi,
                                         ArrayList<OrderPayWay> orderPayWays, int overTime) {
        Intent intent = new Intent(activity, ActivityPayForOrder.class);
        Bundle args = new Bundle();
        args.putInt("order_id", orderId);
        args.putInt("order_price", orderPrice);
        args.putString("order_name", orderName);
        args.putString("order_desc", orderDesc);
        args.putString("order_act", orderAct);
        args.putString("order_args", orderArgs);
        args.putBoolean("show_ui", showUi);
        args.putParcelableArrayList("pay_way", orderPayWays);
        args.putInt("over_time", overTime);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true only when a payment was handed off, either to a helper fragment's submit method
     * (using its return value) or to a new PayLauncher. It returns false for an out-of-range
     * index, a pending SMS permission request, an exceeded time limit or a missing client app. In
     * no-UI mode onCreate finishes the activity on false.
     */
    private boolean startPayment() {
        boolean started = false;

        int count = payWays.size();
        int index = selectedIndex;
        // Guards against an empty payWays list, where even the default index 0 is out of range.
        if (index < 0 || index >= count)
            return started;

        final int platform = payWays.get(index).platform;

        // 该支付方式需要短信权限
        if (platform == 7) {
            boolean need_request_permission = (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED);
            if (need_request_permission) {
                // 101 is the request code that onRequestPermissionsResult matches to call
                // startPayment again after the user answers.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 101);
                return false;
            }
        }

        // 话费支付
        if (platform == 6 && phoneChargeFragment != null) {
            started = phoneChargeFragment.submitVerificationCode();
            return started;
        }

        // MM H5 支付
        if (platform == 9 && mmH5PayFragment != null) {
            started = mmH5PayFragment.submitPhoneNumber();
            return started;
        }

        int tmpIndex = index;
        long current = SystemClock.elapsedRealtime();

        // Uses elapsedRealtime, so changes to the wall clock do not affect the limit. Example:
        // with overTime 300, a start more than 300000 ms after onCreate is refused. Platforms 6
        // and 9 return above when their fragment exists and are not timed.
        if (overTime > 0 && (current - startTime) > overTime * 1000) {
            Toast.makeText(this, R.string.msg_error_pay_overtime, Toast.LENGTH_LONG).show();
            return started;
        }

        // Only one launcher is kept, so the previous one is released before a retry creates
        // another.
        if (payHandler != null)
            payHandler.release();

        OrderPayWay way = payWays.get(tmpIndex);
        final int finalPlatform = way.platform;

        // QQ 钱包
        if (finalPlatform == 5) {
            IOpenApi qqApi = OpenApiFactory.getInstance(this, "QQ_APP_ID");
            // The client must be installed and must also support the "pay" API; otherwise the user
            // is told the client is too old.
            boolean currentQQVersionAvailable = qqApi.isMobileQQInstalled() && qqApi.isMobileQQSupportApi("pay");
            if (!currentQQVersionAvailable) {
                Toast.makeText(this, R.string.msg_error_pay_qq_old, Toast.LENGTH_LONG).show();
                return started;
            }
        }

        // 微信支付
        if (finalPlatform == 2) {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(getApplicationContext(),
                    DocumentUtils.getWxAppId(), false);
            boolean available = wxapi.isWXAppInstalled();
            if (!available) {
                Toast.makeText(this, R.string.msg_error_pay_wechat_not_install, Toast.LENGTH_LONG).show();
                return started;
            }
        }

        // Platform 0 pays reducedPrice, the same value the balance row compares with the balance;
        // every other platform pays the full orderPrice.
        final int finalOrderPrice = finalPlatform != 0 ? orderPrice :
                way.reducedPrice;

        payHandler = new PayLauncher(this);
        // onPayStatus receives this launcher's outcome.
        payHandler.setPayStatusListener(this);
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.userId = UserManager.getInstance().getUser().getUserId();
        // orderName and orderDesc fill payId and payKey, passed on exactly as they were read from
        // the extras.
        orderInfo.payId = orderName;
        orderInfo.payKey = orderDesc;
        orderInfo.payWay = finalPlatform;
        orderInfo.amount = finalOrderPrice;
        orderInfo.orderType = orderAct;
        orderInfo.extra = orderArgs;
        payHandler.startPay(orderInfo);
        started = true;

        return started;
    }

    @Override
    public void onPayResult(int resultCode, String resultString) {
        // Fragment code 0 maps to result 1 and closes the screen; any other code maps to 0 and
        // leaves the screen open.
        finishWithResult(resultCode == 0 ? 1 : 0);
        showToast(resultString);
        if (resultCode == 0)
            finish();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPayResult(int resultCode) {
        final boolean success = resultCode == 0;
        // The failure text is formatted with the numeric code, so the user sees which code the
        // fragment reported.
        final String finalMsg = success ? getString(R.string.pay_hint_success) :
                getString(R.string.pay_hint_fail_error, resultCode);
        finishWithResult(success ? 1 : 0);
        showToast(finalMsg);
        if (success)
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from here are reposted on the default EventBus as a
        // RequestResult carrying the request code, result code and data.
        EventBus.getDefault().post(new RequestResult(requestCode, resultCode, data));
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation, because leaving through the dialog's positive button
        // cancels the order on the server.
        showExitDialog();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {
            case R.id.layout_pay_way_alipay:
            case R.id.layout_pay_way_balance:
            case R.id.layout_pay_way_paypal:
            case R.id.layout_pay_way_unionpay:
            case R.id.layout_pay_way_other: {
                // The tag holds the row's index in payWays, set in onCreate, so which also indexes
                // payWayButtons. Example: tapping the row tagged 2 while 0 is selected unchecks
                // button 0 and checks button 2. Both entries are null-checked because some ways
                // have no button.
                int which = (Integer) view.getTag();
                int index = selectedIndex;
                if (index != which) {
                    if (payWayButtons[index] != null)
                        payWayButtons[index].setChecked(false);
                    if (payWayButtons[which] != null)
                        payWayButtons[which].setChecked(true);
                    selectedIndex = which;
                }
                break;
            }
            case R.id.button_pay_start:
                // The returned flag is unused here; the screen stays open whatever startPayment
                // returns.
                startPayment();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // These keys must match the ones written by startForResult and launchPayActivity; a
        // missing number reads as 0.
        orderId = intent.getIntExtra("order_id", 0);
        orderPrice = intent.getIntExtra("order_price", 0);
        orderName = intent.getStringExtra("order_name");
        orderDesc = intent.getStringExtra("order_desc");
        orderAct = intent.getStringExtra("order_act");
        orderArgs = intent.getStringExtra("order_args");
        showUi = intent.getBooleanExtra("show_ui", false);
        payWays = intent.getParcelableArrayListExtra("pay_way");
        overTime = intent.getIntExtra("over_time", 0);

        // Starting point for the overTime check in startPayment.
        startTime = SystemClock.elapsedRealtime();

        if (showUi) {
            setContentView(R.layout.activity_pay_for_order);
            KeyboardWatcher.install(this);
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new PayForOrderRetryListener(this));

            TextView bookName = findViewById(R.id.txt_pay_order_name);
            bookName.setText(getString(R.string.pay_order_name, orderName));

            // One slot per pay way; slots stay null for platforms without a radio row, such as 6,
            // 9 and any unlisted value.
            payWayButtons = new RadioButton[payWays.size()];
            boolean useBalance = false;
            boolean noMoreCheck = false;
            for (int i = 0; i < payWays.size(); i++) {
                RelativeLayout payWayLayout = null;
                TextView cashNote = null;
                TextView payWayTitle = null;
                RadioButton button = null;

                OrderPayWay way = payWays.get(i);
                switch (way.platform) {
                    case 0: {

                        payWayLayout = findViewById(R.id.layout_pay_way_balance);
                        payWayLayout.setVisibility(View.VISIBLE);
                        payWayLayout.setOnClickListener(this);
                        payWayLayout.setTag(i);

                        payWayTitle = findViewById(R.id.txt_pay_way_balance);
                        payWayTitle.setText(way.name);

                        cashNote = findViewById(R.id.txt_pay_way_balance_cash);

                        button = findViewById(R.id.rb_pay_way_balance);

                        // Balance and reducedPrice are divided by 1000 for display. Example: a
                        // balance of 2500 and a reducedPrice of 1800 become 2.5 and 1.8 before
                        // formatting. When the balance is too small, the row is greyed and
                        // disabled and noMoreCheck keeps its button from being preselected.
                        if (way.balance >= way.reducedPrice) {
                            cashNote.setText(getString(R.string.balance_discount,
                                    BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(way.reducedPrice, 1000.0)),
                                    BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(way.balance, 1000.0))));
                        } else {
                            payWayTitle.setTextColor(getResources().getColor(R.color.txt_color_disabled));

                            cashNote.setText(getString(R.string.balance_not_enough,
                                    BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(way.balance, 1000.0))));

                            payWayLayout.setEnabled(false);
                            noMoreCheck = true;
                        }
                        break;
                    }
                    case 1: {
                        payWayLayout = findViewById(R.id.layout_pay_way_alipay);
                        payWayLayout.setVisibility(View.VISIBLE);
                        payWayLayout.setOnClickListener(this);
                        payWayLayout.setTag(i);

                        payWayTitle = findViewById(R.id.txt_pay_way_alipay);
                        payWayTitle.setText(way.name);

                        cashNote = findViewById(R.id.txt_pay_way_alipay_cash);
                        cashNote.setText(way.summary);

                        button = findViewById(R.id.rb_pay_way_alipay);
                        break;
                    }
                    case 2: {

                        payWayLayout = findViewById(R.id.layout_pay_way_unionpay);
                        payWayLayout.setVisibility(View.VISIBLE);
                        payWayLayout.setOnClickListener(this);
                        payWayLayout.setTag(i);

                        payWayTitle = findViewById(R.id.txt_pay_way_unionpay);
                        payWayTitle.setText(way.name);

                        cashNote = findViewById(R.id.txt_pay_way_unionpay_cash);
                        cashNote.setText(way.summary);

                        button = findViewById(R.id.rb_pay_way_unionpay);
                        break;
                    }
                    case 5: {

                        payWayLayout = findViewById(R.id.layout_pay_way_paypal);
                        payWayLayout.setVisibility(View.VISIBLE);
                        payWayLayout.setOnClickListener(this);
                        payWayLayout.setTag(i);

                        payWayTitle = findViewById(R.id.txt_pay_way_paypal);
                        payWayTitle.setText(way.name);

                        cashNote = findViewById(R.id.txt_pay_way_paypal_cash);
                        cashNote.setText(way.summary);

                        button = findViewById(R.id.rb_pay_way_paypal);
                        break;
                    }
                    case 9: {
                        // Reuses a fragment already registered under its tag, such as one the
                        // FragmentManager restored after recreation, so a second copy is not
                        // added. commitAllowingStateLoss avoids the exception a normal commit
                        // throws after state has been saved.
                        FragmentManager fm = getSupportFragmentManager();
                        mmH5PayFragment = (FragmentMMH5Pay) fm.findFragmentByTag(FragmentMMH5Pay.TAG);
                        if (mmH5PayFragment == null) {
                            Bundle fragmentArgs = new Bundle();
                            fragmentArgs.putInt("price", orderPrice);
                            fragmentArgs.putString("act", orderAct);
                            fragmentArgs.putString("args", orderArgs);
                            fragmentArgs.putString("body", orderName);
                            mmH5PayFragment = new FragmentMMH5Pay();
                            mmH5PayFragment.setArguments(fragmentArgs);
                            fm.beginTransaction().add(R.id.container_ui_helper, mmH5PayFragment, FragmentMMH5Pay.TAG).commitAllowingStateLoss();
                        }
                        break;
                    }
                    case 8: {
                        payWayLayout = findViewById(R.id.layout_pay_way_other);
                        payWayLayout.setVisibility(View.VISIBLE);
                        payWayLayout.setOnClickListener(this);
                        payWayLayout.setTag(i);

                        payWayTitle = findViewById(R.id.txt_pay_way_other);
                        payWayTitle.setText(way.name);

                        cashNote = findViewById(R.id.txt_pay_way_other_cash);
                        cashNote.setText(way.summary);

                        button = findViewById(R.id.rb_pay_way_other);
                        break;
                    }
                    case 6: {
                        // Same reuse-by-tag and commit approach as the platform 9 fragment above,
                        // with the same four arguments.
                        FragmentManager fm = getSupportFragmentManager();
                        phoneChargeFragment = (FragmentPhoneChargePay) fm.findFragmentByTag(FragmentPhoneChargePay.TAG);
                        if (phoneChargeFragment == null) {
                            Bundle fragmentArgs = new Bundle();
                            fragmentArgs.putInt("price", orderPrice);
                            fragmentArgs.putString("act", orderAct);
                            fragmentArgs.putString("args", orderArgs);
                            fragmentArgs.putString("body", orderName);
                            phoneChargeFragment = new FragmentPhoneChargePay();
                            phoneChargeFragment.setArguments(fragmentArgs);
                            fm.beginTransaction().add(R.id.container_ui_helper, phoneChargeFragment, FragmentPhoneChargePay.TAG).commitAllowingStateLoss();
                        }
                        break;
                    }
                    default:
                        break;
                }

                payWayButtons[i] = button;
                // Preselects the first way that has a radio button, skipping a balance row whose
                // balance is too small. Trace for ways [balance too small, platform 1]: at i=0
                // noMoreCheck is true, so the else branch clears it; at i=1 the button is checked
                // and selectedIndex becomes 1. Because the else branch resets noMoreCheck, it only
                // affects the row that set it.
                if (button != null && !useBalance && !noMoreCheck) {
                    button.setChecked(true);
                    useBalance = true;
                    selectedIndex = i;
                } else {
                    noMoreCheck = false;
                }
            }

            TextView finalPrice = findViewById(R.id.txt_price);
            TextView payNote = findViewById(R.id.txt_pay_note);
            // 仅有余额支付时显示折扣后的价格，否则显示订单价格
            if (payWays.size() == 1 && payWays.get(0).platform == 0) {
                String price = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(payWays.get(0).reducedPrice,
                        1000.0));
                finalPrice.setText(getString(R.string.pay_division_order_price, price));
                payNote.setText(getString(R.string.pay_order_balance_cash_with_discount, price));
            } else {
                String price = BukaUtils.formatTwoDecimals(orderPrice / 100f);
                finalPrice.setText(getString(R.string.pay_order_price, price));
                payNote.setText(getString(R.string.pay_order_cash, price));
            }

            Button payBtn = findViewById(R.id.button_pay_start);
            payBtn.setOnClickListener(this);
        } else {
            // If nothing started, or the list is empty, the activity finishes without calling
            // setResult, so the caller gets RESULT_CANCELED with no data.
            setTransparentMode(true);
            if (!payWays.isEmpty()) {
                boolean started = startPayment();
                if (!started)
                    finish();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last launcher startPayment created; earlier launchers were already released
        // when they were replaced.
        if (payHandler != null)
            payHandler.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // Rechecks the permission directly instead of reading grantResults. If it is granted,
            // the payment is retried with the same selectedIndex; otherwise a dialog explains the
            // need, and each of its two buttons has its own listener.
            boolean need_request_permission = (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED);
            if (!need_request_permission) {
                startPayment();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permission_sms);
                builder.setNegativeButton(R.string.cancel, new PayForOrderCloseListener(this));
                builder.setPositiveButton(R.string.ok, new AppSettingsOpenListener(this));
                builder.show();
            }
        }
    }

    @Override
    public void onPayStatus(PayResult result) {
        // Maps the launcher status to the code returned to the caller: 1 becomes 1, 9 becomes 2, 8
        // becomes 3, and anything else becomes 0, with the status number in the message. A
        // non-empty message from the result replaces the chosen text.
        int resultCode = 0;
        int status = result.resultCode;
        String finalMsg = null;
        switch (status) {
            case 1:
                resultCode = 1;
                finalMsg = getString(R.string.pay_hint_success);
                break;
            case 9:
                resultCode = 2;
                finalMsg = getString(R.string.pay_failed_hint);
                break;
            case 8:
                resultCode = 3;
                finalMsg = getString(R.string.pay_processing_hint);
                break;
            default:
                finalMsg = getString(R.string.pay_hint_fail_error, status);
                break;
        }

        finishWithResult(resultCode);
        if (!TextUtils.isEmpty(result.message))
            finalMsg = result.message;
        showToast(finalMsg);
        // The activity closes on success, or on any outcome when there is no UI; otherwise the
        // list stays on screen.
        if (result.resultCode == 1 || !showUi) {
            finish();
        }
    }
}
