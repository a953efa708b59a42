/*
 * Picks one vendor push service for the device, records which one in preferences, and uploads the
 * resulting token to the server. init probes in a fixed order: MIUI, then EMUI API level 9 or
 * higher, then the a.g check, then Meizu, then vivo. The first match goes into a static provider
 * field with platform code 1, 2, 3, 4 or 6, and the code stays 0 on a first call that matches
 * nothing. Providers report back through saveToken or clearPlatform. saveToken starts an
 * UploadTokenTask on the thread pool and stores the token. handleMessage turns an incoming JSON
 * payload into a notification and sends it.
 */
package app.push;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.push2.PushManager2;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.notification.NotificationData;
import cn.elvetro.manga.md.model.notification.NotificationData2;
import cn.elvetro.manga.md.model.notification.NotificationSender;
import cn.elvetro.manga.md.model.notification.Notifier;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.PushClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushRegistry {
    /**
     * Eager singleton; the constructor is private, so getInstance is the only way to reach the
     * registry.
     */
    private static PushRegistry _this = new PushRegistry();
    public static PushRegistry getInstance() {
        return _this;
    }
    /**
     * Null until init matches a vendor; disconnectProvider and init both check for null before
     * using it.
     */
    private static PushProvider provider;
    /**
     * Code written to the pushPlatform preference: 0 none, 1 XiaomiPushProvider, 2
     * HuaweiPushProvider, 3 OppoPushProvider, 4 MeizuPushProvider, 6 VivoPushProvider; 5 is never
     * assigned here.
     */
    private int platform = 0;
    public void disconnectProvider() {
        if (provider != null) {
            provider.disconnect();
        }
    }
    public String getPushId(Context context) {
        // Returns whatever AppPrefs holds as the push token; saveToken is the path in this file
        // that writes one.
        return AppPrefs.getInstance().getPushToken(context);
    }
    public void handleMessage(Context context, String message) {
        try {
            // A message that is not valid JSON throws JSONException, which is caught below, so the
            // message is dropped without a notification.
            JSONObject json = new JSONObject(message);
            NotificationData2 data = new NotificationData(json);
            Notifier.SendInterceptor interceptor = BukaUtils.createMessageByType(data.type);
            NotificationSender sender = new NotificationSender(context, data,interceptor);
            sender.send();
        } catch (JSONException e) {
        }
    }
    private PushRegistry() { }

    /**
     * Reads an Android system property by reflection on android.os.SystemProperties.get(String,
     * String); any failure, including a missing class or method, yields defaultValue.
     */
    private String getSystemProperty(String propName,String defaultValue){
        String value;
        try {
            Class<?> singleClass = Class.forName("android.os.SystemProperties");
            Method method = singleClass.getMethod("get", String.class, String.class);
            value = (String) method.invoke(singleClass, propName, defaultValue);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }
    public void init(Context context) {
        boolean isMIUI = false;
        final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
        final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
        final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
        // On API 26 and later the three MIUI keys are read through SystemProperties, and a
        // non-empty value for any one marks the device as MIUI; older versions parse build.prop
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String version = getSystemProperty(KEY_MIUI_VERSION_CODE, "");
            isMIUI = !TextUtils.isEmpty(version);
            if (!isMIUI) {
                version = getSystemProperty(KEY_MIUI_VERSION_NAME, "");
                isMIUI = !TextUtils.isEmpty(version);
                if (!isMIUI) {
                    version = getSystemProperty(KEY_MIUI_INTERNAL_STORAGE, "");
                    isMIUI = !TextUtils.isEmpty(version);
                }
            }
        } else {
            try {
                // If build.prop cannot be read, the exception is printed and isMIUI stays false,
                // so the chain falls through to the other vendors.
                BuildProperties properties = BuildProperties.newInstance();
                // A null default means an absent key counts as not MIUI, while a key present with
                // an empty value still counts, unlike the branch above.
                isMIUI = properties.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || properties.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || properties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 判断是否是小米手机
        if (isMIUI) {
            provider = new XiaomiPushProvider();
            platform = 1;
        } else {
            int emuiVersion = 0;
            try {
                // Any failure, including an absent or non-numeric value that makes parseInt throw,
                // leaves emuiVersion at 0, so Huawei is skipped.
                Class<?> singleClass = Class.forName("android.os.SystemProperties");
                Method method = singleClass.getDeclaredMethod("get", String.class);
                emuiVersion = Integer.parseInt((String) method.invoke(singleClass, "ro.build.hw_emui_api_level"));
            } catch (Exception e) {
                emuiVersion = 0;
                e.printStackTrace();
            }
            // For example, level 10 selects Huawei with platform 2, while level 8 falls through to
            // the next check.
            if (emuiVersion >= 9) {
                provider = new HuaweiPushProvider();
                platform = 2;
            } else {
                // Each vendor check below is wrapped the same way: an exception is printed and
                // counts as no match.
                boolean isOppo = false;
                try {
                    isOppo = com.coloros.mcssdk.a.g(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isOppo) {
                    provider = new OppoPushProvider();
                    platform = 3;
                } else {
                    boolean isMeizu = false;
                    try {
                        isMeizu = MzSystemUtils.isBrandMeizu(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isMeizu) {
                        provider = new MeizuPushProvider();
                        platform = 4;
                    } else {
                        Context appContext = context.getApplicationContext();
                        boolean isVivo = false;
                        try {
                            isVivo = PushClient.getInstance(appContext).isSupport();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If vivo is not supported either, provider and platform keep their
                        // current values, so a first init leaves provider null and platform 0.
                        if (isVivo) {
                            provider = new VivoPushProvider();
                            platform = 6;
                        }
                    }
                }
            }
        }
        // The code is saved before provider.init runs, so it is stored even when nothing matched
        // or registration later fails; clearPlatform can reset it to 0.
        AppPrefs.getInstance().getPrefsEditor(context).putInt("pushPlatform", platform).apply();
        if (provider != null) {
            // OppoPushProvider and VivoPushProvider report back to this class through saveToken,
            // and OppoPushProvider also through clearPlatform.
            provider.init(context);
        }
    }

    /**
     * Resets only the platform code and its preference; the provider field and any saved token are
     * left unchanged.
     */
    public void clearPlatform(Context context) {
        if (context == null) return;
        platform = 0;
        AppPrefs.getInstance().getPrefsEditor(context).putInt("pushPlatform", platform).apply();
    }

    /**
     * A null context returns before anything is uploaded or saved. The task receives the token in
     * its constructor, so storing it afterwards does not change what is sent.
     */
    public void saveToken(Context context, String token) {
        if (context == null) return;
        // Passes true, so the upload always includes the manga ids from the local list.
        uploadToken(context, token, true);
        AppPrefs.getInstance().getPrefsEditor(context).putString("push_token", token).apply();
        PushManager2.getInstance().disable2();
    }

    public void uploadToken(Context context, String token, boolean uploadComics) {
        // Queues the task on ThreadPoolTask's pool and returns at once; doInBackground does the
        // network work.
        new UploadTokenTask(context, token, uploadComics).executeOnThreadPool(new Void[0]);
    }


    /**
     * Registers the push token with the server together with a user id, a bit mask of notification
     * settings and, optionally, the ids of comics in the local list.
     */
    public class UploadTokenTask extends ThreadPoolTask {
        private Context context;
        private String token;
        private int userId;
        private boolean includeUnread;

        public UploadTokenTask(Context context, String token, boolean  uploadComics) {
            super();
            this.context = context;
            this.token = token;
            this.includeUnread = uploadComics;
            AppPrefs prefs = AppPrefs.getInstance();
            // The value read here is AppPrefs.getPushPlatform, taken when the task is built, and
            // it is sent as the second argument of registerPushToken.
            this.userId = prefs.getPushPlatform(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            boolean loginFlag = UserManager.getInstance().isLoginValid();
            // Without a valid login the uid sent is 0.
            int uid = loginFlag ? UserManager.getInstance().getUser().getUid() : 0;
            int receiveType = 0;
            // Each of the three notification settings counts as on when it was never set.
            boolean isReceiveUpdate = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("updateNotify",true);
            boolean isReceiveMsgNotify = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("newMessageNotify",true);
            boolean isReceiveStdNotify = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("noticeNotify",true);
            // Update notifications add 2, new messages 4 and notices 8: all three on gives 14,
            // only messages gives 4, and all off gives 0.
            receiveType |= isReceiveUpdate ? 2 : 0;
            receiveType |= isReceiveMsgNotify ? 4 : 0;
            receiveType |= isReceiveStdNotify ? 8 : 0;
            JSONArray unreadIds = new JSONArray();
            // The local list is opened only when includeUnread is set; if open fails or getAll
            // returns null, an empty array is sent.
            if (includeUnread) {
                MangaLocalList store = new MangaLocalList();
                if (store.open(context)) {
                    MangaHistoryDao.HistoryRecord[] records = store.getAll();
                    if (records != null) {
                        for (int i = 0; i < records.length; i++) {
                            unreadIds.put(records[i].mangaId);
                        }
                    }
                }
            }
            // The server call runs on the background thread, and its result is handed to
            // onPostExecute.
            return new MangaApi().registerPushToken(token, userId, uid, receiveType, unreadIds);
        }

        @Override
        protected void onPostExecute(Object result) {
            BaseResponse base = (BaseResponse) result;
        }
    }

    /**
     * Loads build.prop from the system root directory into a Properties object; construction
     * throws IOException when the file cannot be opened or read.
     */
    private static class BuildProperties {
        private final Properties properties;

        private BuildProperties() throws IOException {
            properties = new Properties();
            properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
        }
        public String getProperty(String name, String defaultValue) {
            return properties.getProperty(name, defaultValue);
        }
        static BuildProperties newInstance() throws IOException {
            return new BuildProperties();
        }

    }
}
