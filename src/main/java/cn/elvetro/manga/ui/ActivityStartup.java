/*
 * Runs the launch splash screen and decides when to leave it for the main screen. onCreate either
 * shows a non-cancelable usage-agreement dialog or starts initialization, which runs
 * StartupInitTask on a thread pool: it cleans old APKs, writes a .nomedia marker, and posts device
 * details to a startup-config endpoint. The parsed reply either loads a startup image through
 * Fresco or hands the screen to a SplashAD. The shared handler and skipRunnable act as a fallback
 * timer that each path reschedules or removes. Every exit, whether timer, skip button, image
 * failure or ad callback, ends in startMainActivity, which finishes this activity.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.AppInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.md.model.ChapterDataResult;
import cn.elvetro.manga.md.model.ad.ComicListPart;
import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.ui.hd.HDActivityMain;
import app.cache.ComicLibrary;
import app.push.PushRegistry;
import app.route.IntentRoute;
import app.support.SettingsHolder;
import app.stat.event.AdEvent;
import app.support2.CrashReporter;
import app.support2.DeviceIdUtil;
import app.support2.DocumentUtils;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import ui.ActivityLauncher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStartup extends BukaBaseActivity implements SplashADListener {

    /**
     * Background half of startup: the work in doInBackground runs off the main thread, and
     * onPostExecute applies the parsed reply back on the activity.
     */
    class StartupInitTask extends ThreadPoolTask<Void, Void, ChapterDataResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns null when the reply is empty or is not valid JSON, so the 2-second fallback in
         * startInitTask stays the only way forward.
         */
        @Override
        protected ChapterDataResult doInBackground(Void... params) {

            ///////////////////

            ComicLibrary.getInstance().init(ActivityStartup.this);

            //删除五天前下载的apk
            File appPath = new File(PathConfig.getAppsDir());
            // Age is counted in whole days by integer division: a file modified 5.5 days ago gives
            // 5 and is deleted, one modified 4.9 days ago gives 4 and is kept.
            if (appPath.isDirectory() && appPath.exists()) {
                File[] files = appPath.listFiles();
                if (files != null) {
                    long nowTime = System.currentTimeMillis();
                    long daySpan = 24 * 60 * 60 * 1000;//一天的毫秒时间
                    for (File file : files) {
                        if (file.isFile() && file.getName().endsWith(".apk")) {
                            long days = (nowTime - file.lastModified()) / daySpan;
                            // abs also removes files stamped 5 or more days in the future, for
                            // example from a skewed clock, since those give a negative day count.
                            if (Math.abs(days) >= 5) {
                                try {
                                    file.delete();
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            // This runs before the network request, so pending crash uploads do not wait for the
            // ad server.
            CrashReporter.getInstance().uploadPending();

            //在应用目录下创建.nomedia文件，图库就不会扫描到了
            String rootPath = PathConfig.getRootDir();
            // An empty root path skips the marker step entirely rather than writing the file at a
            // relative path.
            if (!TextUtils.isEmpty(rootPath)) {
                File noMediaFile = new File(ActivityLauncher.concat(rootPath, "/.nomedia"));
                if (!noMediaFile.exists()) {
                    try {
                        noMediaFile.createNewFile();
                    } catch (IOException ex) {
                    }
                }
            }

            //
            ///////////////////
            MangaApi api = new MangaApi();
            // Every value is sent as a string. The server receives this map as a separate JSON
            // object next to the function-name body built below.
            HashMap<String, String> params_ = new HashMap<String, String>();
            params_.put("iem", "");
            params_.put("aid", Settings.System.getString(ActivityStartup.this.getContentResolver(), Settings.Secure.ANDROID_ID));
            params_.put("ad_type", String.valueOf(1));
            params_.put("app_ver", AppInfo.getVersion());
            params_.put("dev_type", "1");
            params_.put("dev_os", "1");
            params_.put("dev_os_version", Build.VERSION.RELEASE);
            params_.put("dev_verdor", Build.MANUFACTURER);
            params_.put("dev_model", Build.MODEL);
            params_.put("dev_ua", DocumentUtils.getUserAgent());
            params_.put("dev_language", ActivityStartup.this.getResources().getConfiguration().locale.getLanguage());
            params_.put("dev_conn_type", String.valueOf(AccountManager2.getInstance().getConnType()));
            params_.put("dev_mac", ((WifiManager) ActivityStartup.this.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getMacAddress());
            params_.put("geo_lat", "0");
            params_.put("geo_lon", "0");
            params_.put("user_gender", String.valueOf(UserManager.getInstance().getUser().getGender()));
            params_.put("user_age", "0");

            // The function name and the device parameters travel as two separate JSON strings to
            // postWithAuth. The query string carries the current time in milliseconds and the
            // device id.
            try {
                String jsonBody;
                JSONObject funcJson = new JSONObject();
                funcJson.put("f", "func_notify");
                jsonBody = funcJson.toString();
                JSONObject paramsJson = new JSONObject();
                for (String key : params_.keySet()) {
                    paramsJson.put(key, params_.get(key));
                }
                String upload_params = paramsJson.toString();
                String result = api.postWithAuth(String.format("https://ad.mangaapp.example:8000/api?t=%s&u=%s", String.valueOf(System.currentTimeMillis()), DeviceIdUtil.getDeviceId()), jsonBody, upload_params, null);
                if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(result)) {
                    // ret falls back to -1 and msg to an empty string when missing, while the
                    // whole reply object is parsed into ComicListPart.
                    ChapterDataResult localResult = new ChapterDataResult();
                    JSONObject json = new JSONObject(result);
                    localResult.retCode = BukaUtils.optInt(json, "ret", -1);
                    localResult.msg = BukaUtils.optString(json, "msg", "");
                    localResult.data = new ComicListPart(json);
                    return localResult;
                }
            } catch (JSONException E) {
            }
            return null;
        }

        /**
         * Runs on the main thread. Skips the work if the activity was already destroyed, for
         * example after the fallback timer moved on to the main screen.
         */
        @Override
        protected void onPostExecute(ChapterDataResult result) {
            super.onPostExecute(result);

            if (ActivityStartup.this.isDestroyed() || result == null) {
                return;
            }
            ComicListPart item = result.data;
            if (item != null) {
                // Source 0 uses the server-provided image config, and 1001 hands over to the
                // SplashAD. Any other value leaves the 2-second fallback timer to open the main
                // screen.
                if (item.source == 0) {
                    ActivityStartup.handleStartupConfig(ActivityStartup.this, item);
                } else if (item.source == 1001) {
                    showSplashAd(ActivityStartup.this, ActivityStartup.this, ActivityStartup.this.adContainer, item.sourceAppId, item.sourceAdId, ActivityStartup.this, 0);
                }
            }
        }
    }

    /**
     * Shared fallback timer: skipRunnable is posted, removed or reposted on it by startInitTask,
     * handleStartupConfig, showSplashAd, onNoAD and onDestroy.
     */
    final Handler handler;

    private StartupInitTask initTask;

    /**
     * Guards startInitTask so only the first of the several callers starts the task and the
     * 2-second timer.
     */
    private boolean initStarted;
    /**
     * Set by onADClicked so the dismiss callback that may follow does not call goToMain a second
     * time.
     */
    private boolean adClicked;
    private SplashAD splashAd;
    private SimpleDraweeView splashImage;
    private ImageView adImage;
    private FrameLayout adContainer;
    private TextView tipText;

    final Runnable skipRunnable = new Runnable() {
        @Override
        public void run() {
            goToMain();
        }
    };
    Button skipButton;

    public ActivityStartup() {
        handler = new Handler();
        initStarted = false;
        adClicked=false;
    }

    /**
     * Cancels any earlier task before creating a new one, then arms a 2-second fallback so startup
     * never waits on the network indefinitely.
     */
    private void startInitTask() {
        if (initStarted) {
            return;
        }

        initStarted = true;

        if (initTask != null) {
            initTask.cancel(true);
        }

        initTask = new StartupInitTask();
        initTask.executeOnThreadPool();


        //2秒后仍未回调则直接进入主界面

        handler.postDelayed(skipRunnable, 2000);

    }

    /**
     * Both permission outcomes continue startup the same way, so a denial does not block the
     * splash screen.
     */
    @Override
    public void onPermissionGranted() {
        startInitTask();
    }

    @Override
    public void onPermissionDenied() {
        startInitTask();
    }


    @Override
    public void onADClicked() {//用户点击了开屏广告
        adClicked=true;
        goToMain();
    }
    @Override
    public void onADDismissed() {//广告关闭
        if (!adClicked) {
            goToMain();
        }
    }

    /**
     * Sends the user to the home screen instead of finishing, so back cannot close the splash
     * halfway through startup.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 广点通广告
     */
    @Override
    public void onADPresent() {//显示广告的回调

    }

    /**
     * 广点通广告
     */
    @Override
    public void onADLoaded(long l) {// 广告加载成功回调

    }

    /**
     * 广点通回调
     */
    @Override
    public void onADExposure() {//广告曝光

    }

    /**
     * 广点通广告
     */
    @Override
    public void onADTick(long l) {//广告倒计时回调

    }

    /**
     * 广点通广告
     * @param error
     */
    @Override
    public void onNoAD(AdError error) {//加载广告失败
        // A failed ad load replaces the removed fallback with a 1-second delay before the main
        // screen.
        handler.removeCallbacks(skipRunnable);
        handler.postDelayed(skipRunnable,1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window goes fullscreen only when the agreement was already accepted.
        // continueAfterAgreement turns it on after acceptance.
        boolean shouldShowAgreement = !AppPrefs.getInstance().isUserAllowUsageProtocol(this);
        setFullScreenFlag(!shouldShowAgreement);
        SettingsHolder.enableNotchDisplay(this);
        super.onCreate(savedInstanceState);
        applyStatusBarStyle(false);

        // When another activity already owns the task, a push-launched start only delivers the
        // push message and closes.
        if (!isTaskRoot()) {
            String from_push_msg = getIntent().getStringExtra("extra_push");
            if (from_push_msg != null) {
                PushRegistry.getInstance().handleMessage(this, from_push_msg);
                finish();
                return;
            }
        }

        // A launcher tap while the task already exists closes this instance, so the existing task
        // comes forward without a second splash.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        setFitEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        setContentView(R.layout.activity_startup);

        splashImage = (SimpleDraweeView)findViewById(R.id.startupImage);
        adImage = findViewById(R.id.startupAdImage);
        adContainer = findViewById(R.id.container);
        skipButton = findViewById(R.id.skip_view);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
        tipText = findViewById(R.id.free_ad);


        // If the background service cannot be started, the activity finishes without showing
        // anything further.
        Boolean serviceStarted = true;
        try {
            startService(new Intent(this, ServiceMain.class));
        } catch (Exception ex) {
            serviceStarted = false;
        }

        if (!serviceStarted) {
            finish();
        } else {
            if (shouldShowAgreement) {//没有同意过，提示是否同意
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStartup.this);
                View v = getLayoutInflater().inflate(R.layout.dialog_content, null);

                TextView aTextView = v.findViewById(R.id.message_tv);

                aTextView.setMovementMethod(LinkMovementMethod.getInstance());

                // The message is built as: declaration text, clickable terms link, "and" text,
                // clickable privacy link, then closing rule text. LinkMovementMethod set above
                // makes the spans respond to taps.
                SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.declaration));

                String aAgreement = getResources().getString(R.string.use_terms);
                SpannableString aSpannableString = new SpannableString(aAgreement);

                String aUrl = "https://cdn.mangaapp.example/info/use_agreement_v1.html";
                AgreementSpan aAgreementSpan = new AgreementSpan(aAgreement, aUrl);
                aSpannableString.setSpan(aAgreementSpan, 0, aSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(aSpannableString);


                ssb.append(getString(R.string.and));

                String aAgreementPrivacy = getResources().getString(R.string.xml_privacy_policy);
                SpannableString aSpannableStringPrivacy = new SpannableString(aAgreementPrivacy);

                String aUrlPrivacy = "https://cdn.mangaapp.example/info/privacy_agreement.html";
                AgreementSpan aAgreementSpanPrivacy = new AgreementSpan(aAgreementPrivacy, aUrlPrivacy);
                aSpannableStringPrivacy.setSpan(aAgreementSpanPrivacy, 0, aSpannableStringPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(aSpannableStringPrivacy);
                ssb.append(getString(R.string.rule));

                aTextView.setText( ssb );
                builder.setView(v);

                builder.setPositiveButton(R.string.ok, new UsageProtocolListener(this));
                builder.setNegativeButton(R.string.cancel,new AgreementDeclineListener(this));


                //不允许取消弹窗
                builder.setCancelable(false);

                builder.show();
            } else {
                // A zero permission-request count routes through applyFit. Otherwise the init task
                // starts directly.
                if (AppPrefs.getInstance().getRequestPermissionsTimes(activityContext) ==0) {
                    applyFit();
                } else {
                    startInitTask();
                }
            }
        }
    }

    /**
     * Clickable link that opens its URL in a viewer app via ACTION_VIEW. The first constructor
     * argument is not stored.
     */
    private class AgreementSpan extends ClickableSpan {
        private String linkUrl;
        public AgreementSpan(String type, String url) {
            this.linkUrl = url;
        }

        @Override
        public void onClick(View widget) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
        }
        /**
         * Does not call super, so the link keeps normal text styling and gets only the primary
         * color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            //设置文字颜色
            ds.setColor(getResources().getColor(R.color.application_primary));
        }

    }

    /**
     * Removing skipRunnable first stops the fallback from launching the main screen after this
     * activity is gone. The running init task is then cancelled.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(skipRunnable);
        super.onDestroy();

        if (initTask != null) {
            initTask.cancel(true);
            initTask = null;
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

    /**
     * Holds the activity weakly so a slow image load does not keep a destroyed splash screen in
     * memory.
     */
    private static class StartupImageListener extends BaseControllerListener<ImageInfo> {
        private final WeakReference<ActivityStartup> startupRef;
        private final ComicListPart startupInfo;

        public StartupImageListener(ActivityStartup activity, ComicListPart info) {
            startupRef = new WeakReference<ActivityStartup>(activity);
            startupInfo = info;
        }

        /**
         * A failed startup image leaves the splash immediately rather than waiting for the timer.
         */
        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);

            ActivityStartup activity = startupRef.get();
            if (activity == null) {
                return;
            }

            activity.goToMain();
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);

            ActivityStartup activity = startupRef.get();
            if (activity != null) {
                ActivityStartup.applyStartupInfo(activity, startupInfo);
            }
        }

    }

    /**
     * Called only after the image is shown. It reveals the ad tip when is_ad is set and removes
     * the skip button entirely (GONE) when unskippable is set. It makes the image tappable only
     * when both a positive ctrlType and a non-empty ctrlParam are present.
     */
    static void applyStartupInfo(ActivityStartup startup, final ComicListPart startupInfo) {
        startup.tipText.setVisibility(startupInfo.is_ad ? View.VISIBLE : View.INVISIBLE);
        startup.skipButton.setVisibility(!startupInfo.unskippable ? View.VISIBLE : View.GONE);
        startup.adImage.setVisibility(View.VISIBLE);

        if (startupInfo.ctrlType > 0 && !TextUtils.isEmpty(startupInfo.ctrlParam)) {
            startup.splashImage.setOnClickListener(new StartupImageClickListener(startup, startupInfo));
        }
    }

    final void goToMain() {
        startMainActivity(0, null);
    }

    /**
     * Opens HDActivityMain in the formal version and ActivityMain otherwise, carrying any push
     * extra along. It then optionally launches a routed target when operType is positive and a URL
     * is given, and handles a "uri" extra. goToMain passes 0 and null, so the routing step is
     * skipped. finish comes last so every step can still use this activity's intent and context.
     */
    final void startMainActivity(int operType, String operUrl) {
        // 向主界面的intent添加组件信息
        boolean isFormalVersion = VersionType.isFormalVersion();
        Intent intent_ = isFormalVersion ?
                new Intent(ActivityStartup.this, HDActivityMain.class) :
                new Intent(ActivityStartup.this, ActivityMain.class);
        String fromPushMsg = getIntent().getStringExtra("extra_push");
        if (fromPushMsg != null) {
            intent_.putExtra("extra_push", fromPushMsg);
        }
        // CLEAR_TOP with NEW_TASK brings up a single main screen in the task instead of stacking
        // another one.
        intent_.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent_);


        if (operType > 0 && !TextUtils.isEmpty(operUrl)) {
            JsonMap aJsonMap = new JsonMap();
            aJsonMap.putInt("refer", 53);

            IntentRoute intentRoute = BukaUtils.createItemByType(operType, operUrl, aJsonMap);
            if (intentRoute != null) {
                intentRoute.launch(ActivityStartup.this);
            }
        }

        // 处理浏览器URI操作
        String uri = getIntent().getStringExtra("uri");
        if (!TextUtils.isEmpty(uri)) {
            RecordManager.handleUri(ActivityStartup.this, uri, null);
        }
        finish();
    }

    //广告开关、时间等控制
    static void handleStartupConfig(final ActivityStartup aActivity, final ComicListPart aAdInfo){

        if(VersionType.isFormalVersion()){//正式版跳过广告
            aActivity.goToMain();
            return;
        }

        aActivity.handler.removeCallbacks(aActivity.skipRunnable);
        aActivity.handler.postDelayed(aActivity.skipRunnable,aAdInfo.minDuration * 1000);

        int imageHeight = ScreenUtil.dpToPx(100, aActivity);
        if (!TextUtils.isEmpty(aAdInfo.picUrl)) {
            Display display = ((WindowManager) aActivity.activityContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);

            // 跟随ADImage，非全屏显示
            ViewGroup.LayoutParams layoutParams = aActivity.adImage.getLayoutParams();
            // A 100 dp height is applied to adImage, while the downloaded picture goes into
            // splashImage.
            layoutParams.height = imageHeight;
            aActivity.adImage.requestLayout();

            // Passing the old controller lets Fresco reuse it. The listener then reveals the skip
            // and tip views once the image is set, or leaves on failure.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(aAdInfo.picUrl)).setRequestPriority(Priority.HIGH).build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new ActivityStartup.StartupImageListener(aActivity, aAdInfo))
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(true)
                    .setOldController(aActivity.splashImage.getController())
                    .build();
            aActivity.splashImage.setController(controller);

            //展现记录
            aAdInfo.reportDisplay();

            //统计数据
            new AdEvent(aAdInfo.id, 2,aAdInfo.ctrlType, aAdInfo.ctrlParam,0).send();
        }
    }

    /**
     * Same routing as the accepted-agreement branch of onCreate, preceded by enabling fullscreen
     * and initializing SDKs through BukaApp.
     */
    static void continueAfterAgreement(ActivityStartup startupActivity) {
        startupActivity.setFullScreenFlag(true);
        BukaApp.initSdks(startupActivity);
        if (AppPrefs.getInstance().getRequestPermissionsTimes(startupActivity.activityContext) == 0) {
            startupActivity.applyFit();
        } else {
            startupActivity.startInitTask();
        }
    }

    /**
     * Removes the fallback timer entirely, so only the SplashAD callbacks decide when to leave:
     * click, dismiss without click, or no ad with its 1-second delay.
     */
    static void showSplashAd(ActivityStartup startupActivity, Activity context, ViewGroup adContainer, String splashADAppId, String splashADSlotID, SplashADListener splashADListener, int fetchDelay) {

        startupActivity.handler.removeCallbacks(startupActivity.skipRunnable);

        startupActivity.splashAd = new SplashAD(context, splashADAppId, splashADSlotID, splashADListener, fetchDelay);
        startupActivity.splashAd.fetchAndShowIn(adContainer);
        startupActivity.splashAd.preLoad();
        BukaApp.instance.setStartTime(System.currentTimeMillis());
    }

}
