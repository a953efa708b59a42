/*
 * Runs a transitional login screen that decides how to obtain a phone-number login credential,
 * then either hands off to another login flow or returns a result. onCreate builds the views and
 * reads appId, appKey and login type from the intent extras. After runtime permissions where
 * needed, it calls loginCheck, which picks among cached accounts, a cached mobile key, or a fresh
 * request that continues through wapLogin or the SMS path. Callbacks and the timeout task end by
 * starting a follow-up login and calling closeActivity, or by storing a JSON result and posting
 * message 4. The cached mobile key and its phone, IMSI, time and auth type live in PrefsUtil and
 * persist across launches.
 */
package cm.pass.sdk.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.pass.sdk.utils.LoginRequest;
import cm.pass.sdk.utils.Logger;
import cm.pass.sdk.utils.ResourceUtil;
import cm.pass.sdk.utils.PermissionUtil;
import cm.pass.sdk.utils.SimManager;
import cm.pass.sdk.utils.PrefsUtil;
import cm.pass.sdk.utils.NetworkUtil;
import cm.pass.sdk.utils.LoginHelper;
import cm.pass.sdk.utils.SessionManager;

import com.bytedance.bdtracker.CachedAccount;
import com.bytedance.bdtracker.AccountCache;
import com.bytedance.bdtracker.ResultFactory;
import com.bytedance.bdtracker.ConfigManager;
import com.bytedance.bdtracker.LogReporter;
import com.bytedance.bdtracker.AuthCallback;
import com.bytedance.bdtracker.LoginCallback;
import com.bytedance.bdtracker.TimerManager;
import com.bytedance.bdtracker.LoadingView;
import com.bytedance.bdtracker.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class BufferActivity extends BaseActivity {
    protected static final String TAG = "BufferActivity";

    /**
     * <p>集中处理activity定时任务的handler</p>
     *
     */
    private static final class ActivityHandler extends Handler {
        /**
         * Held weakly so queued or delayed messages do not keep a finished activity reachable;
         * handleMessage drops any message whose activity has already been collected.
         */
        WeakReference<BufferActivity> activityRef = null;

        ActivityHandler(BufferActivity activity) {
            activityRef = new WeakReference<BufferActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            /* 解决空指针的问题 */
            BufferActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Message 2 shows the SMS notice, 3 hides the notice (showException posts it 5000 ms
            // later), and 4 delivers the stored result and closes the screen; any other code is
            // ignored.
            switch (msg.what) {
                case 2:
                    String network = NetworkUtil.getOperatorType(activity);
                    String msgShow = "自动发送短信登录，请允许通过";
                    // Operator type "1" only switches the notice to the free-SMS wording; every
                    // other value, including an empty one, keeps the default text.
                    if ("1".equals(network)) {
                        msgShow = "自动发送短信登录(短信免费)，请允许通过";
                    }
                    activity.showException(msgShow);
                    break;

                case 3:
                    activity.hideException();
                    break;

                case 4:
                    activity.sendResultAndFinish();
                    break;

                default:
                    break;
            }
        }
    }

    private Context appContext;

    private LoadingView loadAnimation;

    private TextView titleNameText;

    private Button returnButton;

    private TextView switchButton;

    private ProgressDialog progressDialog;

    private TextView exceptionText;

    private LinearLayout exceptionLayout;

    private String appId;

    private String appKey;

    private int loginType;

    // 当前显示的异常信息
    private String exceptionMessage = "";

    /**
     * Created in initData on the thread running onCreate, so its messages run there; closeActivity
     * clears everything queued on it.
     */
    private ActivityHandler handler;

    /**
     * JSON built by ResultFactory and handed to SessionManager by sendResultAndFinish; each path
     * sets it before posting message 4 or calling sendResultAndFinish.
     */
    private JSONObject result = null;

    /**
     * Passed as the last argument of most ResultFactory.create calls; set in initData, refreshed
     * in the first-login path, and replaced by the cached "key_auth_type" in the cached-key path.
     */
    private String carrier = "";

    /**
     * Set in loginCheck; the wap and SMS callbacks save this field, not their local copy, under
     * "KEY_IMSI_MOBILEKEY" so a later loginCheck can detect a SIM change.
     */
    private String imsi = "";

    // 用于唯一标识sdk一次取号所经过的所有外联
    private String requestId = "";

    // 用于记录取号过程各外联请求的总体耗时
    private String startTime = "";

    /**
     * <p>监听还没跳转页面时超时的任务</p>
     */
    private Runnable timeoutTask = new Runnable() {
        // Posted by wapLogin and smsLogin for getTimeoutSeconds seconds and removed by their
        // callbacks; if it runs, it stops the request timer, reports the timeout, then starts the
        // fallback login and closes or fails with "102102". Example: a timeout of 8 seconds posts
        // it 8000 ms after the request is sent.
        @Override
        public void run() {
            TimerManager.getInstance().stopTimer(requestId);
            LogReporter.report(appContext, requestId, "1", "-1", "", appId, startTime, "", "", "1", "", "显示登录超时", NetworkUtil.getNetworkType(appContext) + "");
            // 登录超时
            if (LoginHelper.canFallbackLogin(appContext)) {
                LoginHelper.startFallbackLogin(appContext, appId, appKey, "", loginType, requestId);
                closeActivity();
            } else {
                result = ResultFactory.create("102102", "", "", "", "", "", carrier);
                // The result goes through the handler so sendResultAndFinish runs on the handler's
                // thread, whatever thread reached this point.
                handler.sendEmptyMessage(4);
            }
        }
    };

    /**
     * <p>activity进入时调用</p>
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first: it sets appContext and the exception views that initData's
        // permission and login paths use, and those paths may reach showException or closeActivity
        // right away.
        initViews();
        initData();
    }

    /**
     * <p>关闭activity</p>
     */
    private void closeActivity() {
        // Shared end point of every path that leaves the screen; clearing all handler callbacks
        // and messages keeps a pending timeout, hide or result message from firing after finish.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        SessionManager.getInstance(appContext).removeActivity(BufferActivity.this);
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * <p>获取缓存的账户</p>
     *
     * @return 账户
     */
    private List<CachedAccount> getCachedAccounts() {
        // loginCheck casts this list to ArrayList, so SessionManager must return an ArrayList or
        // null here.
        return cm.pass.sdk.utils.SessionManager.getInstance(appContext).getCachedAccounts();
    }

    /**
     * <p>初始化标题栏</p>
     */
    private void initTitle() {
        titleNameText = findViewById(ResourceUtil.getId(this, "umcsdk_title_name_text"));
        switchButton = findViewById(ResourceUtil.getId(this, "umcsdk_title_switch_button"));
        switchButton.setVisibility(View.INVISIBLE);
        returnButton = findViewById(ResourceUtil.getId(this, "umcsdk_title_return_button"));

        // The title is the login string followed by the host app's label; if the package lookup
        // throws, the title keeps its layout text.
        try {
            titleNameText.setText(getString(ResourceUtil.getStringId(this, "umcsdk_login"))
                    + getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getPackageName(), 0)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The return button cancels exactly like the back key, storing result "102121" and
        // finishing.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = ResultFactory.create("102121", "", "", "", "用户取消一键登录", "", "");
                sendResultAndFinish();
            }
        });
    }

    /**
     * <p>初始化布局</p>
     */
    private void initViews() {
        appContext = getApplicationContext();

        setContentView(ResourceUtil.getLayoutId(this, "umcsdk_login_buffer"));
        initTitle();
        exceptionText = findViewById(ResourceUtil.getId(this, "umcsdk_exception_text"));
        exceptionLayout = findViewById(ResourceUtil.getId(this, "umcsdk_exception_layout"));
        loadAnimation = findViewById(ResourceUtil.getId(this, "umcsdk_load_animation"));
        // Started here and stopped in onDestroy.
        loadAnimation.start();
    }

    /**
     * <p>初始化数据</p>
     */
    private void initData() {
        handler = new ActivityHandler(this);
        carrier = LoginHelper.getCarrier(appContext);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, appId and appKey stay null and loginType stays 0, and are passed on
        // unchanged to the login calls.
        if (bundle != null) {
            appId = bundle.getString("KEY_APPID");
            appKey = bundle.getString("KEY_APPKEY");
            loginType = bundle.getInt("key_logintype");
        }
        // Where runtime permissions apply, loginCheck waits for checkPermissions or for the answer
        // to request code 1000; otherwise it runs at once.
        if (PermissionUtil.isRuntimePermissionRequired()) {
            checkPermissions();
        } else {
            loginCheck();
        }
    }

    /**
     * <p>在屏幕上显示异常信息，5秒后自动隐藏</p>
     *
     * @param excepMsg 异常信息
     */
    public void showException(String excepMsg) {
        // Empty text is ignored so a blank notice is never shown; each shown notice queues its own
        // hide message.
        if (TextUtils.isEmpty(excepMsg)) {
            return;
        }
        exceptionMessage = excepMsg;
        exceptionText.setText(excepMsg);
        exceptionLayout.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(3, 5000L);
    }

    /**
     * <p>隐藏异常信息</p>
     */
    private void hideException() {
        exceptionMessage = "";
        exceptionText.setText(exceptionMessage);
        exceptionLayout.setVisibility(View.GONE);
    }

    /**
     * <p>检查授权</p>
     */
    private void checkPermissions() {
        // Both permissions must already be held to go on; otherwise the request uses code 1000,
        // whose answer arrives in onRequestPermissionsResult.
        boolean readPhoneState = PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE);
        boolean readExternalStorage = PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        Logger.debug(TAG, "readPhoneState is " + readPhoneState + "\n" + "readExternalStorage is " + readExternalStorage);
        if (readPhoneState && readExternalStorage) {
            loginCheck();
        } else {
            PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }
    }

    /**
     * <p>判断发送短信是否有权限</p>
     */
    private void checkSmsPermission() {

        boolean SEND_SMS = PermissionUtil.hasPermission(this, Manifest.permission.SEND_SMS);

        Logger.debug(TAG, "SEND_SMS is " + SEND_SMS);
        // Without SEND_SMS, message 2 shows the SMS notice at once while request 1001 is pending;
        // smsLogin then runs from onRequestPermissionsResult only if the permission is granted.
        if (!SEND_SMS) {
            handler.sendEmptyMessageDelayed(2, 0);
            PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 1001);
        } else {
            smsLogin();
        }
    }

    /**
     * <p>判断是否缓存Logincache</p>
     */
    private void loginCheck() {
        // Config is loaded and a fresh requestId is created on each check; that id ties together
        // timers, reports and whichever follow-up login starts from here.
        ConfigManager.getInstance().loadConfig(appContext);
        requestId = LoginHelper.createRequestId();
        Logger.debug(TAG, "Logincheck");
        imsi = SimManager.getInstance(appContext).getImsi();
        String imei = SimManager.getInstance(appContext).getImei();
        // 没有数据卡
        if (TextUtils.isEmpty(imsi)) {
            PrefsUtil.getInstance().putString(appContext, "KEY_MOBILEKEY", "");
            PrefsUtil.getInstance().putString(appContext, "key_securityphone", "");
            AccountCache.getInstance(appContext).clear();
            if (LoginHelper.canFallbackLogin(appContext)) {
                LoginHelper.startFallbackLogin(appContext, appId, appKey, "", loginType, requestId);
                closeActivity();
            } else {
                result = ResultFactory.create("102199", "", "", "", "登录失败", "", carrier);
                handler.sendEmptyMessage(4);
            }
        } else {
            // 取出所有的账号
            final ArrayList<CachedAccount> cachedAccounts = (ArrayList<CachedAccount>) getCachedAccounts();
            // Cached accounts take priority: a login request checks them, and on success
            // startAccountLogin gets the same list; a false result or a code starting with "70"
            // ends with that code as the result.
            if (cachedAccounts != null && cachedAccounts.size() > 0) {// 如果存在账号,开启一次登录请求
                LoginCallback loginCallback = new LoginCallback() {
                    @Override
                    public void onResult(boolean result, String resultCode, String resultDesc, String uri, String capaIds, boolean isUseAuth) {
                        if (appContext == null) {
                            return;
                        }

                        if (resultCode.startsWith("70") || !result) {
                            BufferActivity.this.result = ResultFactory
                                    .create(resultCode, "", "", "", "登录失败", "", carrier);
                            handler.sendEmptyMessage(4);
                        } else {
                            LoginHelper.startAccountLogin(appContext, appId, appKey, loginType + "",
                                    requestId, cachedAccounts);
                            closeActivity();
                        }
                    }
                };
                requestLogin(appId, "", imei, imsi, loginCallback);
            } else {// 没有任何账号
                // 清理mKey
                // 为防止sim更换后返回上次的mKey，登录之前先判断上次登录的imsi
                String lastImsi = PrefsUtil.getInstance().getString(appContext, "KEY_IMSI_MOBILEKEY");
                // The cached key belongs to the IMSI stored with it; a different current IMSI
                // clears key and phone, while an empty stored IMSI clears nothing.
                if (!TextUtils.isEmpty(lastImsi) && !imsi.equals(lastImsi)) {
                    PrefsUtil.getInstance().putString(appContext, "KEY_MOBILEKEY", "");
                    PrefsUtil.getInstance().putString(appContext, "key_securityphone", "");
                }
                long mKeyStartTime = PrefsUtil.getInstance().getLong(appContext, "KEY_BUFFER_CURRENT_TIME");
                // 首次登陆，无缓存mKey&&时间大于24小时
                boolean isExpired = System.currentTimeMillis() - mKeyStartTime > 86400000L;
                // 判断缓存的mobilekey的使用
                if (TextUtils.isEmpty(PrefsUtil.getInstance().getString(appContext, "KEY_MOBILEKEY")) || isExpired) {
                    Logger.debug(TAG, "首次登录流程");
                    PrefsUtil.getInstance().putString(appContext, "KEY_MOBILEKEY", "");
                    PrefsUtil.getInstance().putString(appContext, "key_securityphone", "");
                    // Captured before the request and read inside the callback to pick the next
                    // step.
                    final int nettype = NetworkUtil.getNetworkType(appContext);
                    carrier = LoginHelper.getCarrier(appContext);
                    LoginCallback loginCallback = new LoginCallback() {
                        @Override
                        public void onResult(boolean result, String resultCode, String resultDesc, String uri, String capaIds, boolean isUseAuth) {
                            if (appContext == null) {
                                return;
                            }
                            if (!result) {
                                BufferActivity.this.result = ResultFactory.create(resultCode, "", "", "", "登录失败", "", carrier);
                                handler.sendEmptyMessage(4);
                            } else {
                                // 保存登录请求返回的取号方式信息
                                PrefsUtil.getInstance().putString(appContext, "KEY_RELAY_STATE", uri);
                                PrefsUtil.getInstance().putString(appContext, "KEY_CAPAIDS", capaIds);
                                PrefsUtil.getInstance().putBoolean(appContext, "KEY_ISUNUSEAUTH", isUseAuth);
                                // Types 3 and 4 are logged as data network and use wapLogin; type
                                // 2 is logged as wifi and tries SMS only when SMS login is
                                // enabled; any other type falls back or fails with "102207".
                                if (nettype == 3 || nettype == 4) {
                                    Logger.info(TAG, "data network");
                                    wapLogin();
                                } else if (nettype == 2 && LoginHelper.isSmsLoginEnabled(appContext)) {
                                    Logger.info(TAG, "wifi_network");
                                    checkSmsPermission();
                                } else {
                                    if (LoginHelper.canFallbackLogin(appContext)) {
                                        LoginHelper.startFallbackLogin(appContext, appId, appKey, "", loginType, requestId);
                                        closeActivity();
                                    } else {
                                        BufferActivity.this.result = ResultFactory.create("102207", "", "", "", "登录失败", "", "");
                                        handler.sendEmptyMessage(4);
                                    }
                                }
                            }

                        }
                    };
                    requestLogin(appId, "", imei, imsi, loginCallback);
                } else {// 直接使用本地的mobilekey
                    Logger.debug(TAG, "缓存mobilekey流程");
                    // A valid cached key needs no request here: the stored key, phone and auth
                    // type go straight to startMobileKeyLogin and the screen closes.
                    String mobileKey = PrefsUtil.getInstance().getString(appContext, "KEY_MOBILEKEY");
                    String securityPhone = PrefsUtil.getInstance().getString(appContext, "key_securityphone");
                    carrier = PrefsUtil.getInstance().getString(appContext, "key_auth_type");
                    LoginHelper.startMobileKeyLogin(appContext, appId, appKey, "", mobileKey, securityPhone, requestId, loginType, carrier);
                    closeActivity();
                }
            }
        }
    }

    /**
     * <p>WAP登录</p>
     */
    private void wapLogin() {
        // Sends a key request in mode "1" (smsLogin sends "2") and arms timeoutTask; the callback
        // cancels the timeout when it arrives.
        Logger.debug(TAG, "wapLogin");
        String imei = LoginHelper.getDeviceId();
        String imsi = SimManager.getInstance(appContext).getImsi();
        // Read by the report in the callback and by the timeout report.
        startTime = System.currentTimeMillis() + "";
        int nettype = NetworkUtil.getNetworkType(appContext);
        AuthCallback authCallback = new AuthCallback() {
            @Override
            public void onResult(boolean result, String resultCode, String resultDesc, String authType, String account, String uri, String capaIds, String errorDesc, String cachedAccount, String cachedPhone, String gateway, String keepAliveInterval, String signature, String grayLog) {
                if (appContext == null) {
                    return;
                }
                if (timeoutTask != null) {
                    // Clears timeoutTask together with every other queued message and callback on
                    // the handler.
                    handler.removeCallbacksAndMessages(null);
                }

                String logResultMessage = resultDesc;
                if (result) {
                    Logger.debug(TAG, "securityphone is " + cachedPhone + ", mobilekey received");
                    // 缓存取到的mobilekey，并记录取号的时间
                    PrefsUtil.getInstance().putString(appContext, "KEY_MOBILEKEY", cachedAccount);
                    PrefsUtil.getInstance().putLong(appContext, "KEY_BUFFER_CURRENT_TIME", System.currentTimeMillis());
                    PrefsUtil.getInstance().putString(appContext, "key_securityphone", cachedPhone);
                    PrefsUtil.getInstance().putString(appContext, "KEY_IMSI_MOBILEKEY", BufferActivity.this.imsi);
                    // Auth type "3" marks a key obtained on this path; loginCheck reads it back as
                    // carrier in the cached-key path.
                    PrefsUtil.getInstance().putString(appContext, "key_auth_type", "3");
                    LoginHelper.startMobileKeyLogin(appContext, appId, appKey, "", cachedAccount, cachedPhone, requestId, loginType, "3");
                    closeActivity();
                } else {
                    // A code starting with "70" fails at once; other failures try SMS if enabled,
                    // then the fallback, and only then fail with the returned code.
                    if (resultCode.startsWith("70")) {
                        logResultMessage = "登录失败";
                        BufferActivity.this.result = ResultFactory.create(resultCode, "", "", "", "登录失败", "", "3");
                        handler.sendEmptyMessage(4);
                    } else if (LoginHelper.isSmsLoginEnabled(appContext)) {
                        checkSmsPermission();
                    } else {
                        if (LoginHelper.canFallbackLogin(appContext)) {
                            LoginHelper.startFallbackLogin(appContext, appId, appKey, "", loginType, requestId);
                            closeActivity();
                        } else {
                            logResultMessage = "登录失败";
                            BufferActivity.this.result = ResultFactory.create(resultCode, "", "", "", "登录失败", "", "3");
                            handler.sendEmptyMessage(4);
                        }
                    }
                }

                // Runs for every callback outcome after the branch above; logResultMessage keeps
                // the server description unless a failure result was built.
                LogReporter.report(appContext, requestId, "1", LoginHelper.getAuthTypeCode("3"), "", appId, startTime, uri, capaIds, grayLog, resultCode, logResultMessage, nettype + "");
            }
        };
        new LoginRequest().requestMobileKey(appContext, requestId, appId, "1", imsi, imei, "", "", authCallback);
        // 开启超时定时任务监听
        int time = LoginHelper.getTimeoutSeconds(this);
        handler.postDelayed(timeoutTask, time * 1000);
    }

    /**
     * <p>短信登录</p>
     */
    private void smsLogin() {
        // SessionManager is prepared for SMS login before the mode "2" request goes out; the same
        // timeoutTask as wapLogin is then armed.
        SessionManager.getInstance(appContext.getApplicationContext()).prepareSmsLogin();
        String imei = LoginHelper.getDeviceId();
        String imsi = SimManager.getInstance(appContext).getImsi();
        startTime = System.currentTimeMillis() + "";
        int nettype = NetworkUtil.getNetworkType(appContext);
        AuthCallback authCallback = new AuthCallback() {
            @Override
            public void onResult(boolean result, String resultCode, String resultDesc, String authType, String account, String uri, String capaIds, String errorDesc, String cachedAccount, String cachedPhone, String gateway, String keepAliveInterval, String signature, String grayLog) {
                if (appContext == null) {
                    return;
                }
                if (timeoutTask != null) {
                    // Only timeoutTask is removed here, so a queued hide of the SMS notice still
                    // runs.
                    handler.removeCallbacks(timeoutTask);
                }

                String logResultMessage = resultDesc;
                if (result) {
                    Logger.debug(TAG, "securityphone is " + cachedPhone + ", mobilekey received");
                    // 缓存取到的mobilekey,并记录取号时间，作为本地缓存时间的依据
                    PrefsUtil.getInstance().putString(appContext, "KEY_MOBILEKEY", cachedAccount);
                    // 缓存login请求的时间
                    PrefsUtil.getInstance().putLong(appContext, "KEY_BUFFER_CURRENT_TIME", System.currentTimeMillis());
                    PrefsUtil.getInstance().putString(appContext, "key_securityphone", cachedPhone);
                    PrefsUtil.getInstance().putString(appContext, "KEY_IMSI_MOBILEKEY", BufferActivity.this.imsi);
                    // Auth type "4" marks a key obtained over SMS, read back by loginCheck in
                    // later launches.
                    PrefsUtil.getInstance().putString(appContext, "key_auth_type", "4");
                    LoginHelper.startMobileKeyLogin(appContext, appId, appKey, "", cachedAccount, cachedPhone, requestId, loginType, "4");
                    closeActivity();
                } else {
                    // 失败原因为70开头时直接返回登录失败
                    if (resultCode.startsWith("70")) {
                        logResultMessage = "登录失败";
                        BufferActivity.this.result = ResultFactory.create(resultCode, "", "", "", "登录失败", "", "4");
                        handler.sendEmptyMessage(4);
                    } else {
                        // No other method is tried after SMS; a failure not starting with "70"
                        // goes to the fallback or fails with the returned code.
                        if (LoginHelper.canFallbackLogin(appContext)) {
                            LoginHelper.startFallbackLogin(appContext, appId, appKey, "", loginType, requestId);
                            closeActivity();
                        } else {
                            logResultMessage = "登录失败";
                            BufferActivity.this.result = ResultFactory.create(resultCode, "", "", "", "登录失败", "", "4");
                            handler.sendEmptyMessage(4);
                        }
                    }
                }
                LogReporter.report(appContext, requestId, "1", LoginHelper.getAuthTypeCode("4"), "", appId, startTime, uri, capaIds, grayLog, resultCode, logResultMessage, nettype + "");
            }
        };

        new LoginRequest().requestMobileKey(appContext, requestId, appId, "2", imsi, imei, "", "", authCallback);
        // 开启超时定时任务监听
        int time = LoginHelper.getTimeoutSeconds(this);
        handler.postDelayed(timeoutTask, time * 1000);
    }

    /**
     * <p>获取手机号登录认证结果</p>
     *
     * @param appId    应用标识
     * @param appPwd   应用密码（可不填）
     * @param imei     手机识别码
     * @param imsi     移动用户标识号
     * @param callBack 获取认证结果回调接口
     */
    public void requestLogin(String appId, String appPwd, String imei, String imsi, LoginCallback callBack) {
        // Inputs are checked before any network call and problems are reported through the same
        // callback, so callers treat them like server failures. Example: an empty IMEI yields
        // onResult(false, "102", ...) and no request is sent.
        if (TextUtils.isEmpty(imei)) {
            callBack.onResult(false, "102", "IMEI 不能为空", "", "", false);
            return;
        }
        // A password can stand in for a missing IMSI; loginCheck always passes an empty password,
        // so the IMSI is required there.
        if (TextUtils.isEmpty(appPwd) && TextUtils.isEmpty(imsi)) {
            callBack.onResult(false, "102", "IMSI/ACCOUNT 不能为空", "", "", false);
            return;
        }
        // With no network, the activity closes when the fallback starts; otherwise the failure
        // callback runs and delivers the result. The callback is not called when the fallback
        // starts.
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            if (LoginHelper.canFallbackLogin(appContext)) {
                LoginHelper.startFallbackLogin(appContext, this.appId, appKey, "", loginType, requestId);
                closeActivity();
            } else {
                Toast.makeText(BufferActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_SHORT).show();
                callBack.onResult(false, "102202", "网络不给力，请检查网络设置", "", "", false);
            }
            return;
        }
        // Only reached with non-empty IMEI, an IMSI or password, and an available network; the
        // same requestId ties this call to the later reports.
        new LoginRequest().requestLogin(requestId, appId, appPwd, imei, imsi, callBack);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the request timer and cancels the timeout even when the activity is destroyed
        // without going through closeActivity.
        TimerManager.getInstance().stopTimer(requestId);
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant value of 0 is PackageManager.PERMISSION_GRANTED. Code 1000 needs both entries
        // granted to run loginCheck; code 1001 needs the first to run smsLogin; a denial falls
        // back or fails with "102205".
        switch (requestCode) {
            case 1000:
                Logger.debug(TAG, "two PermissionsResult is " + Arrays.toString(grantResults));
                if (grantResults.length > 1 && grantResults[0] == 0 && grantResults[1] == 0) {
                    loginCheck();
                } else {
                    if (LoginHelper.canFallbackLogin(appContext)) {
                        LoginHelper.startFallbackLogin(appContext, appId, appKey, "", loginType, requestId);
                        closeActivity();
                    } else {
                        result = ResultFactory.create("102205", "", "", "", "用户未授权", "", "");
                        sendResultAndFinish();
                    }
                }
                break;

            case 1001:
                Logger.debug(TAG, "SEND_SMS PermissionsResult is " + Arrays.toString(grantResults));
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    smsLogin();
                } else {
                    if (LoginHelper.canFallbackLogin(appContext)) {
                        LoginHelper.startFallbackLogin(appContext, appId, appKey, "", loginType, requestId);
                        closeActivity();
                    } else {
                        result = ResultFactory.create("102205", "", "", "", "用户未授权", "", "");
                        sendResultAndFinish();
                    }
                }
                break;

            default:
                break;
        }

    }

    private void sendResultAndFinish() {
        // The result is sent first, closeActivity then unregisters this activity, and release runs
        // last, after both calls that use SessionManager.
        SessionManager.getInstance(appContext).sendResult(result, loginType);
        closeActivity();
        SessionManager.getInstance(appContext).release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels with "102121"; returning true for every key consumes all key events, so
        // none reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = ResultFactory.create("102121", "", "", "", "用户取消一键登录", "", "");
            sendResultAndFinish();
        }
        return true;
    }
}
