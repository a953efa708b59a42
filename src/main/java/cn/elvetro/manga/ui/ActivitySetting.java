/*
 * Shows the app's settings screen from a preference XML resource and wires each entry to its
 * handler. onCreate does the device-specific window tweaks first, then builds the list and
 * attaches listeners for download path, cache, start page, picture quality, night mode and
 * notification switches. A shared-preferences listener keeps the start page summary in step with
 * the stored value. The directory picker and the bound cache service are created in onCreate and
 * released in onDestroy, and onResume refreshes the path summary and night mode each time the
 * screen returns. The three notification switches push a combined bit mask to the server through
 * UpdateNotifyTask on a pool thread.
 */
package cn.elvetro.manga.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.push.PushRegistry;
import app.support2.DirPicker;
import app.support2.DocumentUtils;
import app.support2.FileUtil;
import app.support2.NightModeManager;
import app.support2.ServiceBinder;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.common.widget.NightModeSeekBarPreference;
import cn.elvetro.common.widget.SeekBarPreference;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.ChannelHelper;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.OfflineChapterChecker;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.UserManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ActivitySetting extends PreferenceActivity implements DirPicker.Listener {
    public static final int defaultIndex=0;
    
    /**
     * Created and attached in onCreate and detached in onDestroy; it also receives every activity
     * result and reports directory changes back through onDirChanged.
     */
    private DirPicker downloadPathHelper;
    private Preference downloadPathPreference;
    private ListPreference startPagePreference;
    private NightModeSeekBarPreference nightModeBrightnessPreference;
    /**
     * Bound in onCreate and unbound in onDestroy through its own context and connection fields, so
     * those must stay set for as long as the binding lives.
     */
    private ServiceBinder cacheManager;

    private SwipeBackLayout swipeBackLayout=null;
    
    /**
     * Handed to OfflineChapterChecker by CheckDownloadedTask; nothing in this class adds to it.
     */
    private ArrayList<String> downloadedPaths = new ArrayList<>();

    private StartPageListener preferenceListener = new StartPageListener();

    /**
     * Finds the index of the stored "startPage" value among the list's entry values and shows the
     * entry label at that index; with values {"0","1","2"} and a stored "1", the summary becomes
     * the label at index 1. If no value matches, the summary is left unchanged.
     * startPagePreference must already be assigned, which onCreate does before its first call.
     */
    private void updateStartPageSummary() {
        // 初始化启动页名称
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String startPageValue = preferences.getString("startPage", "1");
        CharSequence entries[] = startPagePreference.getEntries();
        CharSequence values[] = startPagePreference.getEntryValues();
        for (int i = 0; i < values.length; i++) {
            String v = (String)values[i];
            if (startPageValue.equals(v)) {
                startPagePreference.setSummary(entries[i]);
                break;
            }
        }
    }

    /**
     * Registered on the default preferences in onCreate, so the summary updates when the start
     * page is saved, whichever code saves it.
     */
    class StartPageListener implements OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("startPage")) {
                updateStartPageSummary();
            }
        }
    }

    /**
     * The background step returns null at once, so the spinner appears in onPreExecute and the
     * offline chapter check itself runs in onPostExecute on the UI thread, after the dialog is
     * dismissed.
     */
    class CheckDownloadedTask extends ThreadPoolTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // Cleared so a second run of this same task instance cannot cancel a stale dialog.
            progressDialog = null;
            OfflineChapterChecker offlineChapterChecker = new OfflineChapterChecker();
            offlineChapterChecker.check(false, ActivitySetting.this, null, downloadedPaths);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ActivitySetting.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//圆形的，不是长条状
            progressDialog.setTitle(getResources().getString(R.string.msg_select_feedback));
            progressDialog.setMessage(getResources().getString(R.string.msg_select_feedback));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);//是否为确定值，false代表确定
            progressDialog.show();
        }
    }

    public ActivitySetting() {
        super();
    }

    @Override
    public void onDirChanged(String oldDir, String newDir) {
        if (downloadPathPreference != null) {
            downloadPathPreference.setSummary(PathConfig.getUserDownloadDir());
        }
    }

    // 调整返回按钮图标
    protected void adjustBackButton() {
        if (!FileUtil.isSpecialModel()) {
            return;
        }
        boolean isTransparentBackButtonDevice = false;
        String modelName = Build.MODEL;
        if (modelName.startsWith("M35") || modelName.startsWith("M46")
                || modelName.equalsIgnoreCase("MX4")
                || modelName.equals("MX4 Pro") || modelName.equals("m1 note")
                || modelName.equals("m1")) {// 是不是那几款自定义手机
            isTransparentBackButtonDevice = true;
        }
        if (!isTransparentBackButtonDevice) {
            return;// 不需要处理
        }
        // 获取action bar, 如果没有，就不设置
        ActionBar actionBar = this.getActionBar();
        if (actionBar == null) {
            return;
        }
        // 通过反射调用，设备不支持时忽略
        try {
            Class<?> actionBarClass = Class.forName("android.app.ActionBar");
            Method method = null;
            method = actionBarClass.getMethod("setBackButtonDrawable",
                    Drawable.class);
            method.invoke(actionBar, this.getResources().getDrawable(
                    R.drawable.actionbar_back_button_dark));// 设置Action
                                                            // Bar的返回按钮图标。
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (NotFoundException e) {
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded with no requestCode check here.
        this.downloadPathHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // Runs before super.onCreate, as do the window changes below, because window features must
        // be requested before any content is added.
        ActivityScreenHelper.fixOreoTheme(this);
        // Both branches are best effort: reflection and view-tree failures are caught and ignored,
        // so a device without these internals just keeps its normal action bar.
        if (FileUtil.isSpecialModel() && FileUtil.isMeizu2Channel()) {// 是不是以上自定义手机的透明主题
            if (BukaUtils.isKitKatOrLater()) {
                // 获取action bar, 如果没有，就不设置
                ActionBar actionBar = this.getActionBar();
                if (actionBar != null) {
                    try {
                        Class<?> actionBarClass = Class.forName("android.app.ActionBar");
                        Method method = null;
                        method = actionBarClass.getMethod(
                                "setActionBarViewCollapsable", boolean.class);
                        method.invoke(actionBar, true);// 设置action
                                                       // bar看起来“正常”一些。
                    } catch (SecurityException e) {
                    } catch (NoSuchMethodException e) {
                    } catch (IllegalArgumentException e) {
                    } catch (ClassNotFoundException e) {
                    } catch (IllegalAccessException e) {
                    } catch (InvocationTargetException e) {
                    }
                }
            } else {
                try {
                    // Assumes the decor view's first child holds the action bar as its own first
                    // child; any other layout either fails the null checks or throws and is caught
                    // below.
                    ViewGroup decorView = (ViewGroup) this.getWindow()
                            .getDecorView();
                    if (null != decorView) {
                        ViewGroup innerView = (ViewGroup) decorView
                                .getChildAt(0);
                        if (null != innerView) {
                            View actionBarView = innerView.getChildAt(0);
                            if (actionBarView != null
                                    && actionBarView.getLayoutParams() != null) {
                                actionBarView.getLayoutParams().height = 0;// 把actionbar的高度设为0。
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // The same models without the transparent channel drop the title bar entirely instead of
        // shrinking it.
        if (FileUtil.isSpecialModel() && !FileUtil.isMeizu2Channel()) {// 是不是以上自定义手机的非透明主题
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        DocumentUtils.setStatusBarColor(this,this.getResources().getColor(R.color.primary_dark));
        DocumentUtils.initStatusBar(this);
        super.onCreate(icicle);

        // Inflated with no parent; attach binds it to this activity, and it is kept in a field
        // because the night mode switch and onResume call syncNightView on it.
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.activity_swipe_layout,null);
        swipeBackLayout.attach(this);
        swipeBackLayout.setFitsSystemWindows(true);

        // 列表父视图背景设为白色
        View parentView = (View)(getListView().getParent());
        if (parentView != null) {
            parentView.setBackgroundColor(0xffffffff);// 这个颜色，和背景颜色保持一致
        }
        this.getListView().setCacheColorHint(Color.argb(0, 0, 0, 0));// 用于在滚动列表时去掉背景颜色，避免出现黑色块
        // 绑定cache service
        cacheManager = new ServiceBinder();
        cacheManager.bindService(this);
        // end
        this.addPreferencesFromResource(R.xml.preferences);
        
        // 默认画质选择处理
        Preference defaultQulityRadioGroup = getPreferenceScreen().findPreference(getString(R.string.default_picture_quality_key));
        // The instanceof check means a missing entry, or one of another type in the XML, skips
        // this step instead of failing.
        if (defaultQulityRadioGroup != null && (defaultQulityRadioGroup instanceof RadioGroupPreference)) {
            // 设置默认画质
            RadioGroupPreference radioGroupPrefs = (RadioGroupPreference)defaultQulityRadioGroup;
            int defaultQuality = AppPrefs.getInstance().getDefaultQuality(this);
            // Radio values are strings, so the stored int is turned into text to find the matching
            // radio; a quality of 2 checks the entry whose value is "2".
            String checked = Integer.toString(defaultQuality);
            radioGroupPrefs.setCheckedValue(checked);
            
        }

        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
        spf.registerOnSharedPreferenceChangeListener(preferenceListener);

        // 下载目录相关
        downloadPathHelper = new DirPicker();
        downloadPathHelper.attach(this);
        downloadPathHelper.setListener(this);
        downloadPathPreference = getPreferenceScreen().findPreference("downloadpath");
        // The picker is only opened from this entry when the channel is not the one named here; on
        // that channel the entry still shows the path summary but has no click handler.
        if (downloadPathPreference != null && !ChannelHelper.getChannel().equals("meizu2")) {
            downloadPathPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    downloadPathHelper.showOptions();
                    return true;
                }
            });
        }
        // end

        // 阅读模式设置
        this.getPreferenceScreen().findPreference("readModeSetting")
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(ActivitySetting.this,
                                ActivitySettingRead.class);
                        // The read settings screen gets the resolved image mode for index 0 and a
                        // recommended mode of 0.
                        intent.putExtra("readmode", RecordManager.resolveImageMode(0,ActivitySetting.this));
                        intent.putExtra("recomreadmode", 0);
                        ActivitySetting.this.startActivity(intent);
                        return true;
                    }
                });

        // 清理缓存
        this.getPreferenceScreen().findPreference("clearCache").setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                cacheManager.showUnbindDialog();
                return true;
            }
        });

        // 重新检查下载
        this.getPreferenceScreen().findPreference("checkDownloaded").setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new task is made per click because a task instance is run once.
                new CheckDownloadedTask().executeOnThreadPool();
                return true;
            }
        });
        // end

        // 启动页
        startPagePreference = (ListPreference) getPreferenceScreen().findPreference("startPage");
        updateStartPageSummary();
        // end

        // 获取图片质量处理
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("autoPicQuality");
        checkBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(
                                ActivitySetting.this.getApplicationContext().getApplicationContext());
                Editor editor = spf.edit();
                // Stores true whatever the new checkbox value is, so the flag records that the
                // user has touched this option, not which way it was set.
                editor.putBoolean("autopicqualityflay", true);
                editor.commit();
                return true;
            }
        });
        // end
        
        // 关于夜间模式相关处理
        CheckBoxPreference useNightModePreference = (CheckBoxPreference)getPreferenceScreen().findPreference("useNightMode");
        useNightModePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,Object newValue) {
                boolean newMode = (Boolean)newValue;
                NightModeManager.getInstance().setNightMode(newMode);
                NightModeManager.getInstance().applyToActivity(ActivitySetting.this);
                // nightModeBrightnessPreference is assigned further down in onCreate, but this
                // handler can only run after onCreate returns, so the field is set by then.
                swipeBackLayout.syncNightView();
                // The brightness slider is usable only while night mode is on, matching the
                // initial state set from "useNightMode" below.
                nightModeBrightnessPreference.setEnabled(newMode);
                return true;
            }
        });
        
        // Read from the same default preferences the checkbox writes to, with false when the key
        // has never been saved.
        boolean nightMode = spf.getBoolean("useNightMode", false);
        nightModeBrightnessPreference = (NightModeSeekBarPreference)getPreferenceScreen().findPreference("nightModeBrightness");
        nightModeBrightnessPreference.setEnabled(nightMode);
        nightModeBrightnessPreference.setValueListener(new SeekBarPreference.ValueListener(){
            @Override
            public void onValueChanged(int newValue) {
                // Each slider change is applied to the current activity at once so the user sees
                // the new brightness while dragging.
                NightModeManager.getInstance().setBrightness(newValue);
                NightModeManager.getInstance().applyToActivity(ActivitySetting.this);
            }
        });
        // end

        // Update Notify
        CheckBoxPreference updateNotifyPreference = (CheckBoxPreference) this.getPreferenceManager().findPreference("updateNotify");
        updateNotifyPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // This runs before the checkbox saves its new value, since returning true is what
                // lets it persist; the value is stored here first so the task, which reads the
                // stored values later on a pool thread, sees the new one.
                PreferenceManager.getDefaultSharedPreferences(ActivitySetting.this).edit().putBoolean(preference.getKey(), (Boolean) newValue).commit();
                new UpdateNotifyTask(ActivitySetting.this).executeOnThreadPool();
                return true;
            }
        });
        // Update Notify

        // New message Notify
        CheckBoxPreference newMessageNotifyPreference = (CheckBoxPreference) this.getPreferenceManager().findPreference("newMessageNotify");
        newMessageNotifyPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Committed before the task starts for the same reason as the update switch above.
                PreferenceManager.getDefaultSharedPreferences(ActivitySetting.this).edit().putBoolean(preference.getKey(), (Boolean) newValue).commit();
                new UpdateNotifyTask(ActivitySetting.this).executeOnThreadPool();
                return true;
            }
        });
        // end

        // System Notice Notify
        CheckBoxPreference noticeNotifyPreference = (CheckBoxPreference) this.getPreferenceManager().findPreference("noticeNotify");
        noticeNotifyPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same early commit as the other two switches, so the task reads all three current
                // values.
                PreferenceManager.getDefaultSharedPreferences(ActivitySetting.this).edit().putBoolean(preference.getKey(), (Boolean) newValue).commit();
                new UpdateNotifyTask(ActivitySetting.this).executeOnThreadPool();
                return true;
            }
        });
        // end

        StatsReporter.onActivityStart(this, true);
    }

    @Override
    protected void onDestroy() {
        // Both the binder and its connection are checked, since the service may not have connected
        // or onCreate may not have got that far.
        if (cacheManager != null && cacheManager.connection != null) {
            cacheManager.context.unbindService(cacheManager.connection);
        }
        if(downloadPathHelper!=null)
            downloadPathHelper.detach();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsReporter.onActivityPause(this, true);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, so a directory changed elsewhere is shown when the user comes
        // back.
        if (downloadPathPreference != null) {
            downloadPathPreference.setSummary(PathConfig.getUserDownloadDir());
        }
        // Reapplied on resume so a night mode change made on another screen shows here too.
        NightModeManager.getInstance().applyToActivity(this);
        swipeBackLayout.syncNightView();
        StatsReporter.onActivityResume(this, true);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Both setContentView overrides reapply the back icon, since the action bar may be rebuilt
        // when the content changes.
        super.setContentView(layoutResID);
        adjustBackButton();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        adjustBackButton();
    }

    /**
     * Reads the three notification switches and sends them, with the push id, the push platform
     * and the account, to the server in one call.
     */
    public class UpdateNotifyTask extends ThreadPoolTask<Void, Void, BaseResponse> {
        private Context context;

        public UpdateNotifyTask(Context context) {
            this.context = context;
        }

        @Override
        protected BaseResponse doInBackground(Void... params) {
            // An invalid or missing login sends account id 0 instead of a user id.
            boolean result = UserManager.getInstance().isLoginValid();
            int accountId = 0;
            if (result == false) {
                accountId = 0;
            } else {
                accountId = UserManager.getInstance().getUser().getUserId();
            }
            // Each switch defaults to true when it has never been stored, matching a fresh install
            // where all notifications are on.
            boolean bUpdate = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("updateNotify", true);
            bUpdate = bUpdate == true ? bUpdate : false;

            // Each switch sets one bit: update 0x2, new message 0x4, notice 0x8. With all three on
            // the mask is 0xE (14); with only new message on it is 0x4; bit 0x1 is never set here.
            int mask = bUpdate ? 0x2 : 0x0;
            boolean bMessage = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("newMessageNotify", true);
            bMessage = bMessage == true ? bMessage : false;

            mask = bMessage ? mask | 0x4 : mask;
            boolean bNotice = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("noticeNotify", true);
            bNotice = bNotice == true ? bNotice : false;

            mask = bNotice ? mask | 0x8 : mask;

            int platform = AppPrefs.getInstance().getPushPlatform(context);
            String pushId = PushRegistry.getInstance().getPushId(context);
            // Passes null as the last argument; the response is returned for onPostExecute.
            return new MangaApi().registerPushToken(pushId, platform,
                    accountId, mask, null);
        }

        /**
         * The server response is not checked, so a failed registration leaves the local switches
         * saved but gives the user no notice.
         */
        @Override
        protected void onPostExecute(BaseResponse result) {

        }
    }
}
