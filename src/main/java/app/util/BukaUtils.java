/*
 * Collects static helpers used across the manga client. It routes server-sent link codes to
 * screens and push messages to notification handlers, and hands analytics events to StatsReporter.
 * It keeps the local favorite list, the reading-record file and the server sync queue in step. It
 * also probes image sizes and decodes bitmaps within a pixel budget, and offers small HTTP, JSON,
 * hashing and formatting utilities. Link dispatch parses a type code plus an option string, often
 * comma-separated, and silently swallows number parse errors, so a malformed link opens nothing.
 * Bitmap loading tries BukaBup's decoder first and falls back to BitmapFactory with growing sample
 * sizes.
 */
package app.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import cn.elvetro.common.bup.BitmapResult;
import cn.elvetro.common.bup.BukaBup;
import cn.elvetro.common.bup.BupConfig;
import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.ApkDownloadCallback;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.ChannelHelper;
import cn.elvetro.manga.logic.ContentLauncher;
import cn.elvetro.manga.logic.DownloadTaskInfo;
import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.HttpResponse;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.ReadProgress;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.logic.ShareInfo;
import cn.elvetro.manga.logic.ShareInfo2;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.download.activity.ActivityAnimatedManga;
import cn.elvetro.manga.download.activity.ActivityArticleCenter;
import cn.elvetro.manga.download.activity.ActivityArticleDetail;
import cn.elvetro.manga.download.activity.ActivityBindPhone;
import cn.elvetro.manga.download.activity.ActivityBukaConversionCode;
import cn.elvetro.manga.download.activity.ActivityBukaRecharge;
import cn.elvetro.manga.download.activity.ActivityBukaWallet;
import cn.elvetro.manga.download.activity.ActivityGameCenter;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityMangaDownloads;
import cn.elvetro.manga.download.activity.ActivityMangaHistory;
import cn.elvetro.manga.download.activity.ActivityMonthlyTicketRank;
import cn.elvetro.manga.download.activity.ActivityNewFavorites;
import cn.elvetro.manga.download.activity.ActivityPreviewManga;
import cn.elvetro.manga.download.activity.ActivityRecommendMore;
import cn.elvetro.manga.download.activity.ActivitySearch;
import cn.elvetro.manga.download.activity.ActivityShare;
import cn.elvetro.manga.download.activity.ActivitySystemMessage;
import cn.elvetro.manga.download.activity.ActivityTagMangaList;
import cn.elvetro.manga.download.activity.ActivityTopicDetail;
import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.download.activity.ActivityVip;
import cn.elvetro.manga.download.activity.ActivityVipTasks;
import cn.elvetro.manga.download.activity.ActivityWebDialog;
import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import cn.elvetro.manga.md.model.notification.ArticleMessageHandler;
import cn.elvetro.manga.md.model.notification.ChapterUpdateHandler;
import cn.elvetro.manga.md.model.notification.CommentLikeHandler;
import cn.elvetro.manga.md.model.notification.CommentReplyHandler;
import cn.elvetro.manga.md.model.notification.IntentActionHandler;
import cn.elvetro.manga.md.model.notification.NewFollowerHandler;
import cn.elvetro.manga.md.model.notification.NoticeHandler;
import cn.elvetro.manga.md.model.notification.NotificationData;
import cn.elvetro.manga.md.model.notification.NotificationData2;
import cn.elvetro.manga.md.model.notification.NotificationSender;
import cn.elvetro.manga.md.model.notification.Notifier;
import cn.elvetro.manga.md.model.values.EmptyValue;
import cn.elvetro.manga.service.AppDownloadService;
import cn.elvetro.manga.service.ChapterDownloader;
import cn.elvetro.manga.service.ServiceModule;
import cn.elvetro.manga.ui.ActivityApp;
import cn.elvetro.manga.ui.ActivityAppCategory;
import cn.elvetro.manga.ui.ActivityCategory;
import cn.elvetro.manga.ui.ActivityGameGift;
import cn.elvetro.manga.ui.ActivityGoodsList;
import cn.elvetro.manga.ui.ActivityHotAppList;
import cn.elvetro.manga.ui.ActivityWebView;
import cn.elvetro.manga.ui.BukaApp;
import cn.elvetro.manga.ui.hd.HDActivityMangaCategoryGrid;
import cn.elvetro.manga.ui.hd.HDActivityMangaDetail;
import cn.elvetro.manga.ui.hd.HDActivityWebView;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import ui.ActivityLauncher;

import android.util.Base64;
import app.support2.DocumentUtils;
import app.support2.FileUtil;
import app.support2.IntPoint;
import app.support2.IntRange;
import app.support2.ScaledBitmap;
import app.support2.ScreenUtil;
import app.route.AnimatedMangaRoute;
import app.route.AppRoute;
import app.route.ArticleCenterRoute;
import app.route.ArticleRoute;
import app.route.CategoryGridRoute;
import app.route.CategoryRoute;
import app.route.DownloadRoute;
import app.route.GameCenterRoute;
import app.route.GameGiftRoute;
import app.route.GoodsListRoute;
import app.route.IntentRoute;
import app.route.JsonRoute;
import app.route.MangaDetailRoute;
import app.route.RecommendRoute;
import app.route.SearchRoute;
import app.route.ShareRoute;
import app.route.ShopRoute;
import app.route.SystemMessageRoute;
import app.route.VipRoute;
import app.route.VipTasksRoute;
import app.route.WalletRoute;
import app.route.WebRoute;
import net.jalvovia.HttpClient;
import app.download.DownloadNotifier;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Request;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the only field is the shared search history, so callers use the class
 * directly without creating instances.
 */
public final class BukaUtils {
    
    /**
     * The keywords searched on the search result screen, kept in the app's search history.
     */
    public static final SearchHistory searchHistory = new SearchHistory();

    /**
     * Handles a notification event and dispatches it to the appropriate notification handler.
     *
     * @param context Application context
     * @param jsonMessage JSON-serialized notification message
     */
    public static void handleMessage(Context context, String jsonMessage) {
        // A null or malformed message comes back as null from parseJsonObject, and the method
        // returns without showing any notification.
        JSONObject jsonObject = parseJsonObject(jsonMessage);
        if (jsonObject == null) {
            return;
        }
        NotificationData notificationData = new NotificationData(jsonObject);
        // The interceptor picked from the message's type string is handed to NotificationSender
        // together with the parsed data, which then builds and posts the notification.
        Notifier.SendInterceptor messageByType = createMessageByType(notificationData.type);

        new NotificationSender(context, notificationData, messageByType).send();
    }
    
    /**
     * Any unrecognized type falls to IntentActionHandler. The two comment reply types share one
     * handler class and differ only by the flag, which is true for sub-replies. A null type throws
     * NullPointerException, because a switch on a null String does so.
     */
    public static Notifier.SendInterceptor createMessageByType(String type) {
        return switch (type) {
            case "new_follower" -> new NewFollowerHandler();
            case "comment_reply" -> new CommentReplyHandler(false);
            case "notice" -> new NoticeHandler();
            case "comment_sub_reply" -> new CommentReplyHandler(true);
            case "chapter_update" -> new ChapterUpdateHandler();
            case "comment_like" -> new CommentLikeHandler();
            case "article_msg" -> new ArticleMessageHandler();
            default -> new IntentActionHandler();
        };
    }

    /**
     * Returns null instead of throwing, both for null input and for text that org.json cannot
     * parse, so callers test the result for null.
     */
    public static JSONObject parseJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * More than ten days ago (864,000,000 ms) gives a yyyy-MM-dd date. Otherwise the largest whole
     * unit of days, hours, minutes or seconds fills a format string resource. For example,
     * 7,500,000 ms elapsed gives 7,500,000 / 3,600,000 = 2 whole hours. A date in the future gives
     * an empty string.
     */
    public static String formatTimeAgo(Context context, Date date) {
        long time = date.getTime();
        long elapsed = System.currentTimeMillis() - time;
        // The test is strictly greater, so exactly ten days still falls through and reports 10
        // with the day string.
        if (elapsed > 864000000L) {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
        }
        if (elapsed >= 86400000L) {
            return String.format(context.getString(2131689698), elapsed / 86400000L);
        }
        if (elapsed >= 3600000L) {
            return String.format(context.getString(2131689699), elapsed / 3600000L);
        }
        if (elapsed >= 60000L) {
            return String.format(context.getString(2131689700), elapsed / 60000L);
        }
        if (elapsed >= 1000L) {
            return String.format(context.getString(2131689701), elapsed / 1000L);
        }
        // Gaps under one second still format as 1, so the label never reads zero seconds.
        if (elapsed >= 0L) {
            return String.format(context.getString(2131689701), 1);
        }
        return "";
    }

    /**
     * Each numeric directory under /proc is a process id. Each one is wrapped as an
     * AndroidAppProcess, and the ones the library rejects or cannot read are skipped.
     */
    public static boolean isProcessRunning(String packageName) {
        List<AndroidAppProcess> processes = new ArrayList<>();
        for (File file : new File("/proc").listFiles()) {
            if (file.isDirectory()) {
                int pid;
                try {
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    continue;
                }
                try {
                    processes.add(new AndroidAppProcess(pid));
                } catch (AndroidAppProcess.NotAndroidAppProcessException | IOException e) {
                    // not an app process, skip it
                }
            }
        }
        for (AndroidAppProcess process : processes) {
            // Only the part before the first colon is compared, so a secondary process named
            // "pkg:remote" counts as package "pkg" running.
            if (process.name.split(":")[0].equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the normal library search path first. Only on UnsatisfiedLinkError does it load the
     * mapped file name, such as libfoo.so for "foo", from a fixed app-private lib directory. An
     * error from that second load reaches the caller.
     */
    public static void loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            System.load(ActivityLauncher.newBuilder("/data/data/cn.elvetro.manga.ui/lib/")
                    .append(System.mapLibraryName(libName)).toString());
        }
    }
    
    /**
     * Posts a notification whose id is packageId, so a later call for the same app replaces it.
     * downloadType 1 gives an ongoing notification and 2 gives an auto-cancelling one. Any other
     * value returns before the notification manager is touched.
     */
    public static void showOrderNotification(Context context, int packageId, String appName, int downloadType) {
        String title;
        String text;
        NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Context appContext = context.getApplicationContext();
        if (1 == downloadType) {
            title = appContext.getString(2131690536);
            text = appContext.getString(2131690535, appName);
        } else if (2 == downloadType) {
            title = appContext.getString(2131690547);
            text = appContext.getString(2131690546, appName);
        } else {
            return;
        }
        // Clears any earlier notification for this app before the new text is posted under the
        // same id.
        notificationManager.cancel(packageId);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(appContext, ActivityApp.class);
        intent.putExtra("appid", packageId);
        // packageId doubles as the request code, so each app gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing one.
        PendingIntent activity = PendingIntent.getActivity(appContext,
                packageId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(2131231413);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());
        // Type 1 stays ongoing so it cannot be swiped away. Type 2 disappears once tapped.
        if (1 == downloadType) {
            builder.setOngoing(true);
        } else {
            builder.setAutoCancel(true);
        }
        builder.setContentIntent(activity);
        builder.setStyle(new Notification.BigTextStyle().bigText(text));
        notificationManager.notify(packageId, builder.build());
    }

    public static void cancelNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
    
    /**
     * Records an "index" event only for a signed-in account, meaning a user id above 0. Anonymous
     * sessions produce nothing.
     */
    public static void reportIndexEvent(int sectionId, long timeSpentMillis, int previousIndexType) {
        AccountManager2 accountManager2 = AccountManager2.getInstance();
        if (accountManager2.getUserId() > 0) {
            List<NamedValue> eventData = new ArrayList<>();
            eventData.add(new KeyValuePair("s", Integer.toString(sectionId)));
            eventData.add(new KeyValuePair("t", Long.toString(timeSpentMillis)));
            eventData.add(new KeyValuePair("from", Integer.toString(previousIndexType)));
            StatsReporter.getInstance().addEvent("index", eventData,  0);
        }
    }

    /**
     * Sends the favorite ids at most once per 24 hours, tracked by a preference timestamp. The ids
     * are split into batches of up to 50, each sent as a comma-joined "mids" with its 1-based
     * "prog" and the "total" batch count. For 120 ids, total = (120 - 1) / 50 + 1 = 3, and the
     * batches carry 50, 50 and 20 ids. With no ids, Java's division gives (-1) / 50 = 0, so one
     * batch with an empty "mids" is still sent.
     */
    public static void reportFavoriteList(int[] mangaIds, Context context) {
        if (mangaIds == null) {
            mangaIds = new int[0];
        }
        long ONE_DAY_MS = 86400000L;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String KEY_LAST_TIME = "lastFavorListReportingTime";

        long lastSentTime = pref.getLong(KEY_LAST_TIME, 0L);
        long currentTime = System.currentTimeMillis();

        // A report sent less than a day ago blocks the whole call. A clock moved backwards makes
        // the difference small or negative and blocks it as well.
        if (currentTime - lastSentTime < ONE_DAY_MS) {
            return;
        }

        int MAX_PER_BATCH = 50;
        // Ceiling division: 50 ids give (49 / 50) + 1 = 1 batch, and 51 ids give 2.
        int totalBatches = (mangaIds.length - 1) / MAX_PER_BATCH + 1;

        for (int batchIndex = 0; batchIndex < totalBatches; batchIndex++) {
            int startIndex = batchIndex * MAX_PER_BATCH;
            int batchSize = Math.min(MAX_PER_BATCH, mangaIds.length - startIndex);

            StringBuilder sb = new StringBuilder(batchSize * 7); // rough estimate

            for (int i = 0; i < batchSize; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(mangaIds[startIndex + i]);
            }

            List<NamedValue> eventData = new ArrayList<>();
            eventData.add(new KeyValuePair("mids", sb.toString()));
            eventData.add(new KeyValuePair("prog", String.valueOf(batchIndex + 1)));
            eventData.add(new KeyValuePair("total", String.valueOf(totalBatches)));

            StatsReporter.getInstance().addEvent("favlist", eventData, 0);
        }

        // The timestamp is written only after every batch has been queued, using a synchronous
        // commit.
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(KEY_LAST_TIME, currentTime);
        editor.commit();
    }
    
    /**
     * Builds the same "fav" event as reportFavEvent, with an added "pid" field. ref_param is sent
     * even when null or empty.
     */
    public static void reportFavEventWithPid(int partnerId, int mangaId, int action, int referrer, String referParam) {
        List<NamedValue> eventData = new ArrayList<>();
        eventData.add(new KeyValuePair("pid", Integer.toString(partnerId)));
        eventData.add(new KeyValuePair("mid", Integer.toString(mangaId)));
        eventData.add(new KeyValuePair("act", Integer.toString(action)));
        eventData.add(new KeyValuePair("ref", Integer.toString(referrer)));
        eventData.add(new KeyValuePair("ref_param", referParam));
        StatsReporter.getInstance().addEvent("fav", eventData, 0);
    }
    
    /**
     * Unlike the reporters below, ref_param is added unconditionally, including null or empty
     * values.
     */
    public static void reportFavEvent(int mangaId, int action, int referrer, String referParam) {
        List<NamedValue> eventData = new ArrayList<>();
        eventData.add(new KeyValuePair("mid", Integer.toString(mangaId)));
        eventData.add(new KeyValuePair("act", Integer.toString(action)));
        eventData.add(new KeyValuePair("ref", Integer.toString(referrer)));
        eventData.add(new KeyValuePair("ref_param", referParam));
        StatsReporter.getInstance().addEvent("fav", eventData, 0);
    }

    /**
     * The optional "param" field is added only when non-empty, so the event omits it instead of
     * carrying a blank value.
     */
    public static void reportRecomAfterRead(int dataSource, String sourceParam, int action, int mangaId) {
        List<NamedValue> eventData = new ArrayList<>();
        eventData.add(new KeyValuePair("type", Integer.toString(dataSource)));
        if (!TextUtils.isEmpty(sourceParam)) {
            eventData.add(new KeyValuePair("param", sourceParam));
        }
        eventData.add(new KeyValuePair("action", Integer.toString(action)));
        eventData.add(new KeyValuePair("mid", Integer.toString(mangaId)));
        StatsReporter.getInstance().addEvent("recom_after_read", eventData, 0);
    }
    
    /**
     * ref_param and act_param appear only when non-empty. The ids and codes are always sent as
     * decimal strings.
     */
    public static void reportExhibitionEvent(int groupId, int exhibitionId, int referrer, String referParam, int event, String eventParam) {
        List<NamedValue> eventData = new ArrayList<>();
        eventData.add (new KeyValuePair("gid", Integer.toString (groupId)));
        eventData.add (new KeyValuePair("eid", Integer.toString (exhibitionId)));
        eventData.add (new KeyValuePair("ref", Integer.toString (referrer)));
        if(!TextUtils.isEmpty(referParam)){
            eventData.add (new KeyValuePair("ref_param", referParam));
        }
        eventData.add (new KeyValuePair("act", Integer.toString (event)));
        if(!TextUtils.isEmpty(eventParam)) {
            eventData.add (new KeyValuePair("act_param", eventParam));
        }
        StatsReporter.getInstance ().addEvent ("exhibition", eventData, 0);
    }
    
    /**
     * The screen id goes under "page", and the optional source parameter goes under "ref_param"
     * only when non-empty.
     */
    public static void reportAppEvent(int packageId, int action, int source, int screenId, String sourceParam) {
        List<NamedValue> eventData = new ArrayList<>();
        eventData.add(new KeyValuePair("appid", Integer.toString(packageId)));
        eventData.add(new KeyValuePair("act", Integer.toString(action)));
        eventData.add(new KeyValuePair("ref", Integer.toString(source)));
        if (!TextUtils.isEmpty(sourceParam)) {
            eventData.add(new KeyValuePair("ref_param", sourceParam));
        }
        eventData.add(new KeyValuePair("page", Integer.toString(screenId)));
        StatsReporter.getInstance().addEvent("app", eventData,  0);
    }

    /**
     * A null or empty code sends nothing.
     */
    public static void reportApiError(String errorCode) {
        if (!TextUtils.isEmpty(errorCode)) {
            List<NamedValue> eventData = new ArrayList<>();
            eventData.add(new KeyValuePair("func", errorCode));
            StatsReporter.getInstance().addEvent("apierror", eventData, 0);
        }
    }
    
    /**
     * The result count is always sent. The keyword is sent only when non-empty.
     */
    public static void reportSearch(String query, int resultCount) {
        List<NamedValue> eventData = new ArrayList<>();
        eventData.add(new KeyValuePair("rs", Integer.toString(resultCount)));
        if (!TextUtils.isEmpty(query)) {
            eventData.add(new KeyValuePair("keyword", query));
        }
        StatsReporter.getInstance().addEvent("search", eventData, 0);
    }

    /**
     * Returns 0 only when the screen measures at least 5.5 inches and its shorter side is at least
     * 700 px; every other device gets 1. A 720 x 1280 screen of 6 inches yields 0, while the same
     * resolution at 5 inches yields 1.
     */
    public static int getLayoutType(Context context) {
        int screenHeight = ScreenUtil.getDisplayHeight(context);
        int screenWidth = ScreenUtil.getDisplayWidth(context);
        int screenSize = Math.min(screenHeight, screenWidth);
        // Split between phone and tablet
        if (!(ScreenUtil.getScreenInches(context) >= 5.5 && screenSize >= 700)) {
            return 1;
        }
        return 0;
    }

    /**
     * Compares model and manufacturer against one fixed string, case-sensitively.
     */
    public static boolean isXiaomiDevice() {
        return "Xiaomi".equals(Build.MODEL) || "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * True when d_2.j returns non-empty text for the product-model key, or when the brand equals
     * either of two fixed strings, ignoring case.
     */
    public static boolean isMeizuDevice() {
        return !TextUtils.isEmpty(com.meizu.cloud.pushsdk.b.c.d_2.j("ro.meizu.product.model")) || "meizu".equalsIgnoreCase(android.os.Build.BRAND) || "22c4185e".equalsIgnoreCase(android.os.Build.BRAND);
    }

    /**
     * Function codes pack a group in the upper 16 bits and an id in the lower 16 bits, and groups
     * 1 and 2 count here. For example, 0x00020007 has group 2 and id 7, so it qualifies.
     */
    public static boolean isMangaFuncType(int funcCode) {
        int groupType = getFuncType(funcCode);
        return groupType == 1 || groupType == 2;
    }
    
    /**
     * The mask keeps the result in 0..65535 even for negative codes, where the arithmetic shift
     * copies the sign bit.
     */
    public static int getFuncType(int value) {
        return (value >> 16) & 0xFFFF;
    }
    
    /**
     * Orders codes by higher group first, then by lower id within a group. With e1 = 0x00020005
     * and e2 = 0x00010003, group2 - group1 = 1 - 2 = -1, so e1 sorts first. Both parts lie in
     * 0..65535, so the subtractions cannot overflow.
     */
    public static int compareFuncCode(int e1, int e2) {
        int id1 = e1 & 0xFFFF;
        int id2 = e2 & 0xFFFF;
        int group2 = (e2 >> 16) & 0xFFFF;
        int group1 = (e1 >> 16) & 0xFFFF;
        int groupdiff = group2 - group1;
        if (groupdiff != 0) {
            return groupdiff;
        }

        return id1 - id2;
    }

    /**
     * Picks one bit of metaFlag from a priority list. Type 1 prefers 4, then 2, then 1. Other
     * types prefer 2, 1, 4 when the shorter screen side is under 1000 px, and 8, 2, 1, 4
     * otherwise. For metaFlag 6 on an 800 px-wide screen with type 0, the order 2, 1, 4 selects 2.
     */
    public static int chooseSampleFlag(Context context, int type, int metaFlag) {
        int[] flagPriority = null;
        if (type == 1) {
            flagPriority = new int[] {4, 2, 1};
        } else {
            int screenHeight = ScreenUtil.getDisplayHeight(context);
            int screenWidth = ScreenUtil.getDisplayWidth(context);

            int displayMode = Math.min(screenHeight, screenWidth);
            if (displayMode < 1000) {
                flagPriority = new int[]{2, 1, 4};
            } else {
                flagPriority = new int[]{8, 2, 1, 4};
            }
        }

        // The first bit present in metaFlag wins. If none is present, 1 is returned even when
        // metaFlag lacks that bit.
        for (int flag : flagPriority) {
            if ((metaFlag & flag) == flag) return flag;
        }
        return 1;
    }

    /**
     * Groups 1 to 3 put the id part into a group-specific format string, and any other group
     * returns the whole code in decimal. The group 3 string is shared with formatFuncCode, while
     * groups 1 and 2 use different strings there.
     */
    public static String formatFuncDesc(Context context, int funcCode) {
        int funcId = funcCode & 65535;
        switch (65535 & (funcCode>>16)) {
            case 1:
                return String.format(context.getString(2131689983),
                        Integer.valueOf(funcId));
            case 2:
                return String.format(context.getString(2131689984),
                        Integer.valueOf(funcId));
            case 3:
                return String.format(context.getString(2131689938),
                        Integer.valueOf(funcId));
            default:
                return String.valueOf(funcCode);
        }
    }
    
    /**
     * Explicit text wins, and null text counts as empty. A code of 0 means no code and gives an
     * empty string.
     */
    public static String resolveOrFormatText(Context context, String text, int funcCode) {
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        if (funcCode == 0) {
            return "";
        }
        return formatFuncDesc(context, funcCode);
    }

    /**
     * Only groups 1 to 3 have a label; any other group gives an empty string.
     */
    public static String getFuncTypeLabel(Context context, int funcCode) {
        int funcType = funcCode >> 16 & 0xffff;
        if (funcType == 1) {
            return context.getString(2131690419);
        }
        if (funcType == 2) {
            return context.getString(2131690420);
        }
        if (funcType == 3) {
            return context.getString(2131689937);
        }
        return "";
    }

    public static String formatFuncCode(Context context, int funcCode) {
        int funcId = funcCode & 65535;
        switch (65535 & (funcCode>>16)) {
            case 1:
                return String.format(context.getString(2131690294),
                        Integer.valueOf(funcId));
            case 2:
                return String.format(context.getString(2131690330),
                        Integer.valueOf(funcId));
            case 3:
                return String.format(context.getString(2131689938),
                        Integer.valueOf(funcId));
            default:
                return String.valueOf(funcCode);
        }
    }

    /**
     * text must not be null here, because equals is called on it directly, unlike
     * resolveOrFormatText, which goes through TextUtils.
     */
    public static String resolveText(Context context, String text, int code) {
        if (!text.equals("")) {
            return text;
        }
        if (code == 0) {
            return "";
        }
        return formatFuncCode(context, code);
    }
    
    /**
     * The tab shows only when AppPrefs enables it and either the "show_game_tab" preference is
     * true or ChannelHelper.isNoGame() is false. That preference therefore overrides only the
     * channel check, never the AppPrefs switch. A null context gives false.
     */
    public static boolean shouldShowGameTab(Context context) {
        if (context == null) {
            return false;
        }

        boolean gameEnabled = AppPrefs.getInstance().isGameTabEnabled(context);

        boolean debugDisable =
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("show_game_tab", false);

        if (!gameEnabled || (!debugDisable && ChannelHelper.isNoGame())) {
            return false;
        }
        return true;
    }
    
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    
    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The extra query flags only add detail to each ResolveInfo; the result depends only on
     * whether any default activity matches.
     */
    public static boolean hasResolver(Context context, Intent intent){
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolvers = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY
                        | PackageManager.GET_META_DATA
                        | PackageManager.GET_RESOLVED_FILTER
                        | PackageManager.GET_SHARED_LIBRARY_FILES
        );
        return resolvers != null && !resolvers.isEmpty();
    }

    /**
     * Falls back to the general settings screen when nothing on the device handles the wireless
     * settings action.
     */
    public static void openWirelessSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        if (!BukaUtils.hasResolver(context, intent)) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        context.startActivity(intent);
    }
    
    /**
     * The bundle may supply refer, refer_param, title and support_sort, which default to 0 or an
     * empty string. Integer.valueOf throws NumberFormatException for null or non-numeric text, and
     * most cases catch it silently. Types 8, 9, 18, 29 and any unknown type do nothing.
     */
    public static void dispatchLinkAction(Context context, int type, String opt, Bundle bundle) {
        String title = "";
        String referParam = "";
        int refer = 0;
        int support_sort = 0;
        
        if(bundle != null) {
            refer = bundle.getInt("refer", 0);
            referParam = bundle.getString("refer_param", "");
            title = bundle.getString("title", "");
            support_sort = bundle.getInt("support_sort", 0);
        }
        
        String[] opts;
        switch (type) {
            // Type 1: opt is a manga id, passed with the bundle's refer values.
            case 1:
                try {
                    openMangaDetailById(context, Integer.valueOf(opt), refer, referParam);
                } catch (NumberFormatException e) {
                }
                break;
            case 2:
                // Type 2: opt is "func,param[,title[,support_sort]]". A non-empty third field
                // overrides the bundle title, and the param field becomes the title only when both
                // are empty. A NumberFormatException raised inside openCategory, such as for a
                // non-numeric param with func 102, is also caught here.
                if (opt != null && !opt.equals("") && opt.contains(",")) {
                    opts = opt.split(",");
                    if (opts.length >= 3 && !TextUtils.isEmpty(opts[2])) {
                        title = opts[2];
                    } else if (TextUtils.isEmpty(title)) {
                        title = opts[1];
                    }
                    if (opts.length >= 4 && !TextUtils.isEmpty(opts[3])) {
                        try {
                            support_sort = Integer.valueOf(opts[3]);
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        }
                    }
                    try {
                        openCategory(context, Integer.valueOf(opts[0]), opts[1], title, support_sort);
                    } catch (NumberFormatException e) {
                    }
                }
                break;
            case 3:
                if (TextUtils.isEmpty(opt)) break;
                openUrl(context, opt);
                break;
            case 4:
                try {
                    openAppDetail(context, Integer.valueOf(opt), refer, referParam);
                } catch (NumberFormatException e) {
                }
                break;
            case 5:
                // Type 5: opt is "contentId,page". ContentLauncher receives the page first and the
                // id second.
                if (opt != null && !opt.equals("") && opt.contains(",")) {
                    opts = opt.split(",");
                    try {
                        int page = Integer.valueOf(opts[1]);
                        int contentId = Integer.valueOf(opts[0]);
                        new ContentLauncher(context).launch(page, contentId, refer, referParam);
                    } catch (NumberFormatException e) {
                    }
                }
                break;
            case 6:
                if (opt != null && !opt.equals("") && opt.contains(",")) {
                    // Type 6: only the second field, the gift id, is used.
                    String[] gifts = opt.split(",");
                    try {
                        int giftId = Integer.valueOf(gifts[1]);
                        Intent GiftIntent = new Intent(context, ActivityGameGift.class);
                        GiftIntent.putExtra("giftid", giftId);
                        context.startActivity(GiftIntent);
                    } catch (NumberFormatException e) {
                    }
                }
                break;
            case 7:
                if (TextUtils.isEmpty(opt)) break;
                // Type 7: only the first field, the category id, is used.
                opts = opt.split(",");
                try {
                    int clsid = Integer.valueOf(opts[0]);
                    Intent appCategoryIntent = new Intent(context, ActivityAppCategory.class);
                    appCategoryIntent.putExtra("clsid", clsid);
                    context.startActivity(appCategoryIntent);
                } catch (NumberFormatException e) {
                }
                break;
            case 10:
                if (TextUtils.isEmpty(opt)) break;
                try {
                    // Type 10: opt is a topic id, and the bundle title goes along as the screen
                    // title.
                    int topicId = Integer.valueOf(opt);
                    Intent topicIntent = new Intent(context, ActivityTopicDetail.class);
                    topicIntent.putExtra("key_pid", topicId);
                    topicIntent.putExtra("key_title", title);
                    context.startActivity(topicIntent);
                } catch (NumberFormatException e) {
                }
                break;
            case 11:
                if (TextUtils.isEmpty(opt)) break;
                // Type 11: opt is "url[,title]", with an empty title when the second field is
                // absent.
                opts = opt.split(",");
                openWebPage(context, opts[0], opts.length >= 2 ? opts[1] : "");
                break;
            case 12:
                try {
                    ActivityAnimatedManga.start2(context, Integer.valueOf(opt), refer, referParam);
                } catch (NumberFormatException e) {
                }
                break;
            case 13:
                ActivityLauncher.startActivity(context, ActivitySearch.class);
                break;
            case 14:
                ActivityLauncher.startActivity(context, ActivityGoodsList.class);
                break;
            case 15:
                ActivityGameCenter.start(context);
                break;
            case 16:
                try {
                    openRecommendList(context, Integer.valueOf(opt), title, refer, referParam);
                } catch (NumberFormatException e) {
                }
                break;
            case 17:
                ActivityArticleCenter.start(context);
                break;
            case 19:
                try {
                    int taskId = Integer.valueOf(opt);
                    Intent intent = new Intent(context, ActivityVipTasks.class);
                    intent.putExtra("id", taskId);
                    context.startActivity(intent);
                } catch (NumberFormatException e) {
                }
                break;
            case 20: {
                // Type 20 opens the VIP screen even when opt is not a number, using id 0.
                int vipId = 0;
                try {
                    vipId = Integer.valueOf(opt);
                } catch (NumberFormatException e1) {
                }
                Intent intent1 = new Intent(context, ActivityVip.class);
                intent1.putExtra("id", vipId);
                context.startActivity(intent1);
                break;
            }
            case 21:
                if (TextUtils.isEmpty(opt)) break;
                // Type 21: opt is "title[,url]", and a missing url is passed on as null.
                opts = opt.split(",");
                startBackgroundTask(context, opts[0], (opts.length > 1 ? opts[1] : null));
                break;
            case 22:
                try {
                    ActivityArticleDetail.start3 (context, Integer.valueOf(opt), refer, referParam);
                } catch (NumberFormatException e) {
                }
                break;
            case 23:
                ActivityLauncher.startActivity(context, ActivitySystemMessage.class);
                break;
            case 24:
                ActivityLauncher.startActivity(context, ActivityBukaWallet.class);
                break;
            case 25:
                if (TextUtils.isEmpty(opt)) break;
                // Type 25: opt is itself a JSON push message and takes the same path as a received
                // notification.
                handleMessage(context, opt);
                break;
            case 26:
                if (context != null && !TextUtils.isEmpty (opt)) {
                    // Type 26: ShareInfo2.parse can return null, and then nothing opens.
                    ShareInfo2 shareInfo = ShareInfo2.parse (opt);
                    if (shareInfo == null) {
                        break;
                    }
                    ActivityShare.start(
                            context,
                            shareInfo.shareWay,
                            shareInfo.title,
                            shareInfo.text,
                            shareInfo.image,
                            shareInfo.url
                    );
                }
                break;
            case 27:
                if (context != null && !TextUtils.isEmpty(opt)) {
                    try {
                        int previewPid = Integer.valueOf (opt);
                        Intent previewIntent = new Intent(context,ActivityPreviewManga.class);
                        previewIntent.putExtra("pid",previewPid);
                        previewIntent.putExtra("refer",refer);
                        previewIntent.putExtra("refer_param",referParam);
                        context.startActivity (previewIntent);
                    }catch (NumberFormatException e1) {
                        e1.printStackTrace ();
                    }
                }
                break;
            case 28:
                if (context != null && !TextUtils.isEmpty (opt)) {
                    ActivityTagMangaList.start (context, opt);
                }
                break;
            case 30:
                ActivityLauncher.startActivity(context, ActivityMangaDownloads.class);
                break;
            case 31:
                ActivityLauncher.startActivity(context, ActivityNewFavorites.class);
                break;
            case 32:
                try {
                    ActivityApp.start(context, Integer.valueOf(opt), true, refer, referParam);
                } catch (NumberFormatException e) {
                }
                break;
            case 33:
                ActivityLauncher.startActivity(context, ActivityMangaHistory.class);
                break;
            case 34:
                // Types 34 to 36 open their screen only with a valid login; otherwise the login
                // screen opens instead.
                if (UserManager.getInstance().isLoginValid()) {
                    ActivityBukaRecharge.start (context);
                    break;
                }
                ActivityUserLogin.start(context);
                break;
            case 35:
                if (UserManager.getInstance().isLoginValid()) {
                    ActivityLauncher.startActivity(context, ActivityBukaConversionCode.class);
                    break;
                }
                ActivityUserLogin.start(context);
                break;
            case 36:
                if (UserManager.getInstance().isLoginValid()) {
                    ActivityLauncher.startActivity(context, ActivityBindPhone.class);
                    break;
                }
                ActivityUserLogin.start(context);
                break;
            case 37:
                openSignIn(context);
                break;
            case 38:
                if (context != null && !TextUtils.isEmpty (opt)) {
                    // Type 38: opt is JSON in which "name" goes into title, "clipboard" into url
                    // and "package" into imageUrl, so imageUrl holds a package name here. Invalid
                    // JSON leaves the fields as ShareInfo created them, and the case stops when
                    // imageUrl is empty.
                    ShareInfo shareInfo = null;
                    if (!TextUtils.isEmpty (opt)) {
                        shareInfo = new ShareInfo();
                        try {
                            JSONObject json = new JSONObject(opt);
                            shareInfo.title = BukaUtils.optString(json,"name","");
                            BukaUtils.optString(json,"uri","");
                            shareInfo.url = BukaUtils.optString(json,"clipboard","");
                            shareInfo.imageUrl = BukaUtils.optString(json,"package","");
                        } catch (JSONException e1) {
                        }
                    }
                    if (shareInfo == null || TextUtils.isEmpty (shareInfo.imageUrl)) {
                        break;
                    }
                    PackageManager packageManager = context.getPackageManager ();
                    Intent appLaunchIntent = packageManager.getLaunchIntentForPackage (shareInfo.imageUrl);
                    // When the package has a launcher activity, it is started, and any clipboard
                    // text is copied and announced in a toast. Otherwise a toast naming the app
                    // appears if a name was given.
                    if (appLaunchIntent != null) {
                        appLaunchIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity (appLaunchIntent);
                        if (!TextUtils.isEmpty (shareInfo.url)) {
                            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText ("text", shareInfo.url);
                            clipboardManager.setPrimaryClip (clipData);
                            Toast.makeText (context, context.getString(2131691008, shareInfo.url), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    if (!TextUtils.isEmpty (shareInfo.title)) {
                        Toast.makeText (context, context.getString(2131689587, shareInfo.title), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps four auth types to string resource ids; any other type returns 0, meaning no label.
     */
    public static int getLabelResource(int authType) {
        switch (authType) {
            case 2: 
                return 2131690562;
            case 3:  
                return 2131690561;
            case 5:  
                return 2131690558;
            case 9:  
                return 2131690560;
            default: 
                return 0;
        }
    }

    /**
     * The int argument is used as the link type and the string as the link option. The bundle's
     * refer comes from ReaderConstants.referSecond, with no refer_param, an empty title and
     * sorting off.
     */
    public static void openWithReferSecond(Context context, int refer, String referParam) {
        Bundle bundle = new Bundle();
        bundle.putInt("refer", ReaderConstants.referSecond);
        bundle.putString("refer_param", null);
        bundle.putString("title", "");
        bundle.putInt("support_sort", 0);
        dispatchLinkAction(context, refer, referParam, bundle);
    }

    /**
     * Same as openWithReferSecond, but the visit is tagged with ReaderConstants.referFirst.
     */
    public static void openWithReferFirst(Context context, int refer, String referParam) {
        Bundle bundle = new Bundle();
        bundle.putInt("refer", ReaderConstants.referFirst);
        bundle.putString("refer_param", null);
        bundle.putString("title", "");
        bundle.putInt("support_sort", 0);
        dispatchLinkAction(context, refer, referParam, bundle);
    }

    /**
     * Type 1 checks an email address and type 2 a phone number; every other type is invalid.
     */
    public static boolean validateByType(int type, String value) {
        if (type == 1) {
            return isValidEmail(value);
        } else if (type == 2) {
            return isValidPhone(value);
        }
        return false;
    }

    /**
     * Accepts at most 32 characters. Word characters, dots or hyphens come before the @, then one
     * or more dot-terminated domain labels, then a final suffix of 2 to 4 letters, matched
     * ignoring case. A 5-letter suffix therefore fails.
     */
    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email) || email.length() > 32) {
            return false;
        }

        String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(email).matches();
    }

    /**
     * Requires exactly 11 ASCII digits, with no plus sign, spaces or separators.
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            return false;
        }
        return phone.matches("^[0-9]{11}$");
    }

    /**
     * Rounds to one decimal and then strips a trailing ".0", so 2.0 becomes "2" and 3.14 becomes
     * "3.1".
     */
    public static String formatDouble(double value) {
        return formatNumber(value, "0.0");
    }

    /**
     * Two decimals with trailing zeros stripped: 2.5 gives "2.50" and then "2.5"; 2.0 gives
     * "2.00", then "2.0", then "2".
     */
    public static String formatTwoDecimals(double value) {
        return formatNumber(value, "0.00");
    }

    /**
     * Input is in bytes, and sizes below 1 MB are shown in KB: 512 gives "0.50KB" and 1,572,864
     * gives "1.50MB". String.format uses the default locale, so the decimal separator may be a
     * comma.
     */
    public static String formatFileSize(float fileSize) {
        String unit;

        if (fileSize >= 1024 * 1024 * 1024) {
            fileSize = fileSize / 1024 / 1024 / 1024;
            unit = "GB";
        } else if (fileSize >= 1024 * 1024) {
            fileSize = fileSize / 1024 / 1024;
            unit = "MB";
        } else {
            fileSize = fileSize / 1024;
            unit = "KB";
        }
        return String.format("%.2f", fileSize) + unit;
    }

    /**
     * Input is in kilobytes: 2048 gives "2.00MB", and 500 stays "500.00KB".
     */
    public static String formatMegaBytes(float kbyte) {
        String unit;

        if (kbyte >= 1024 * 1024) {
            kbyte = kbyte / 1024 / 1024;
            unit = "GB";
        } else if (kbyte >= 1024) {
            kbyte = kbyte / 1024;
            unit = "MB";
        } else {
            unit = "KB";
        }

        return String.format("%.2f", kbyte) + unit;
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" text and rewrites it as year, month and day with Chinese unit
     * characters. Empty or unparsable input gives an empty string.
     */
    public static String formatDateChinese(String dateString) {
        if (TextUtils.isEmpty(dateString)) {
            return "";
        }
        try {
            SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatOut = new SimpleDateFormat("yyyy年MM月dd日");
            Date date = formatIn.parse(dateString);
            return formatOut.format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The start date is written as Y.M.D without zero padding, and only the differing parts of the
     * end date are appended. The same day adds nothing, the same month adds " - D", the same year
     * adds " - M.D", and different years add the full end date. Text is appended only after both
     * dates parse, so either parse failure gives "".
     */
    public static String formatDateRange(String startTime, String endTime) {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date startDate = null;
        try {
            startDate = formatIn.parse(startTime);
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDate);
            Date endDate = formatIn.parse(endTime);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endDate);

            // Calendar.MONTH counts from 0, hence the +1 for display.
            sb.append(startCal.get(Calendar.YEAR)).append(".").append(startCal.get(Calendar.MONTH) + 1).append(".").append(startCal.get(Calendar.DAY_OF_MONTH));
            if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)) {
                if (startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)) {
                    if (startCal.get(Calendar.DAY_OF_MONTH) != endCal.get(Calendar.DAY_OF_MONTH)) {
                        sb.append(" - ").append(endCal.get(Calendar.DAY_OF_MONTH));
                    }
                } else {
                    sb.append(" - ").append(endCal.get(Calendar.MONTH) + 1).append(".").append(endCal.get(Calendar.DAY_OF_MONTH));
                }
            } else {
                sb.append(" - ").append(endCal.get(Calendar.YEAR)).append(".").append(endCal.get(Calendar.MONTH) + 1).append(".").append(endCal.get(Calendar.DAY_OF_MONTH));
            }
        } catch (ParseException e) {
        }
        return sb.toString();
    }

    /**
     * Starts from String.valueOf so some text is returned even if DecimalFormat throws
     * ArithmeticException.
     */
    public static String formatNumber(double value, String format) {
        String formatted = String.valueOf(value);
        DecimalFormat df = new DecimalFormat(format);
        try {
            formatted = df.format(value);
        } catch (ArithmeticException e) {
        }
        // First turns a trailing ".d0" into ".d", then drops a remaining ".0". So "2.50" becomes
        // "2.5", "2.00" becomes "2.0" and then "2", and "2.05" stays as is.
        return formatted.replaceAll("(\\.\\d)0$", "$1").replaceAll("\\.0$", "");
    }

    /**
     * A null or empty message shows nothing. Otherwise a dialog appears with a fixed title and one
     * positive button that only dismisses it.
     */
    public static void showAlert(Context activity, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(2131689496);
        builder.setMessage(message);
        builder.setPositiveButton(2131689722, null);
        builder.show();
    }

    /**
     * Returns the second entry of getExternalFilesDirs, which is the app's directory on an
     * additional storage volume. It returns null when there is only one entry, when that entry is
     * null because the volume is unavailable, or below KitKat.
     */
    public static String getSecondaryStoragePath(Context context) {
        if (isKitKatOrLater()) {
            // Android Kitkat or later
            File[] appFiles = context.getExternalFilesDirs(null);
            if (appFiles != null) {
                if (appFiles.length <= 1) {
                    return null;
                }
                return (appFiles.length < 2 || appFiles[1] == null) ?  null : appFiles[1].getAbsolutePath();
            }
            //无sd卡
            return null;
        }
        return null;
    }

    /**
     * False when there is no secondary storage or the path is empty; otherwise it is a plain
     * string-prefix test against the secondary directory.
     */
    public static boolean isPathInExternal(Context mContext, String path) {
        if (TextUtils.isEmpty(BukaUtils.getSecondaryStoragePath(mContext)) || TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith(BukaUtils.getSecondaryStoragePath(mContext));
    }

    /**
     * When isFormalVersion() returns true, the HD detail screen opens with "mid" and "refer", plus
     * "refer_param" only when non-empty. Otherwise ActivityMangaDetail.start handles it.
     */
    public static void openMangaDetailById(Context context, int contentId, int refer, String referParam) {
        if (!VersionType.isFormalVersion()) {
            ActivityMangaDetail.start(context, contentId, refer, referParam);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, HDActivityMangaDetail.class);
            intent.putExtra("refer", refer);
            if (!TextUtils.isEmpty(referParam)) {
                intent.putExtra("refer_param", referParam);
            }
            intent.putExtra("mid", contentId);
            context.startActivity(intent);
        }
    }

    /**
     * Types 0 and 2 open the standard detail screen and type 1 the animated one; other types do
     * nothing.
     */
    public static void  openMangaDetailByType(Context context, int mangatype, int contentId, int refer, String referParam) {
        switch (mangatype) {
            case 0 :
            case 2 :
                ActivityMangaDetail.start(context, contentId, refer, referParam);
                break;
            case 1 :
                ActivityAnimatedManga.start2(context, contentId, refer, referParam);
                break;
            default:
                break;
        }
    }

    /**
     * In the non-formal build, func values up to 100 open a category list, and 102 to 104 and 107
     * to 109 open dedicated screens. Values 101, 105, 106 and above 109 do nothing. The formal
     * build sends every func to the HD grid, with support_sort under the key "supportsort".
     */
    public static void openCategory(Context context, int func, String param, String title, int support_sort) {
        if (!VersionType.isFormalVersion()) {
            if (func <= 100) {
                Intent categoryIntent = ActivityLauncher.newIntent(context, ActivityCategory.class, "func", func);
                categoryIntent.putExtra("title", title);
                categoryIntent.putExtra("param", param);
                categoryIntent.putExtra("support_sort", support_sort);
                context.startActivity(categoryIntent);
            } else if (func == 102) {
                Intent topicListIntent = new Intent(context, ActivityTopicDetail.class);
                topicListIntent.putExtra("key_pid", Integer.valueOf(param));
                topicListIntent.putExtra("key_title", title);
                context.startActivity(topicListIntent);
            } else if (func == 103) {
                Intent appListIntent = new Intent(context, ActivityHotAppList.class);
                appListIntent.putExtra("title", title);
                context.startActivity(appListIntent);
            } else if (func == 104) {
                Intent appListIntent = new Intent(context, ActivityGoodsList.class);
                appListIntent.putExtra("title", title);
                appListIntent.putExtra("func", func);
                appListIntent.putExtra("param", param);
                context.startActivity(appListIntent);
            }
            else if (func == 107) {
                ActivityGameCenter.start(context);
            } else if (func == 108) {
                ActivityMonthlyTicketRank.start(context, func,param);
            } else if (func == 109) {
                ActivityArticleCenter.start (context);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(context, HDActivityMangaCategoryGrid.class);
            intent.putExtra("func", func);
            intent.putExtra("param", param);
            intent.putExtra("title", title);
            intent.putExtra("supportsort",support_sort);
            context.startActivity(intent);
        }
    }

    /**
     * funcId is stored as "ref", and a non-empty reqParam as "ref_param", for the app detail
     * screen.
     */
    public static void openAppDetail(Context context, int appId, int funcId, String reqParam) {
        try {
            Intent intent = new Intent(context, ActivityApp.class);
            intent.putExtra("appid", appId);
            intent.putExtra("ref", funcId);
            if (!TextUtils.isEmpty(reqParam)) {
                intent.putExtra("ref_param", reqParam);
            }
            context.startActivity(intent);
        } catch (NumberFormatException e) {
        }
    }

    /**
     * url must not be null. A URL containing "_open_mode=_external" has that marker removed and
     * opens in an outside viewer through ACTION_VIEW, doing nothing if no viewer exists. Other
     * URLs open in the in-app web view chosen by build.
     */
    public static void openUrl(Context context, String url) {
        if (url.contains("_open_mode=_external")) {
            url = url.replaceAll("_open_mode=_external","");                                    
            try {
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                context.startActivity(i);
            } catch (ActivityNotFoundException ex) {
            }
            return;
        }
        if (!VersionType.isFormalVersion()) {
            Intent intent = new Intent(context, ActivityWebView.class);
            intent.putExtra("key_url", url);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, HDActivityWebView.class);
            intent.putExtra("key_url", url);
            context.startActivity(intent);
        }
    }

    /**
     * Both builds pass the title, the URL and key_flag 0; only the activity class differs.
     */
    public static void openWebPage(Context context, String url, String title) {
        if (!VersionType.isFormalVersion()) {
            Intent intent = new Intent(context, ActivityWebView.class);
            intent.putExtra("key_title", title);
            intent.putExtra("key_url", url);
            intent.putExtra("key_flag", 0);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, HDActivityWebView.class);
            intent.putExtra("key_title", title);
            intent.putExtra("key_url", url);
            intent.putExtra("key_flag", 0);
            context.startActivity(intent);
        }
    }

    /**
     * With a valid login, opens the sign-in page in a web dialog, then records the current time as
     * the sign-in time and saves the user level. Without one, it opens the login screen in
     * register mode.
     */
    public static void openSignIn(Context context) {
        if (UserManager.getInstance().isLoginValid()) {
            Intent intent = new Intent(context, ActivityWebDialog.class);
            intent.putExtra("url", "https://portal.example:8443/signin/index.php");
            context.startActivity(intent);
            UserManager.getInstance().getUser().setSignInTime(System.currentTimeMillis());
            UserManager.getInstance().saveUserLevel(context);
            return;
        }

        Intent intent = new Intent(context, ActivityUserLogin.class);
        intent.putExtra("key_start_for_register", true);
        context.startActivity(intent);
    }

    /**
     * The list id travels under the extra "sid", alongside the title and refer values.
     */
    public static void openRecommendList(Context context, int listId, String title, int refer, String referParam) {
        Intent intent = ActivityLauncher.newIntent(context, ActivityRecommendMore.class, "sid", listId);
        intent.putExtra("title", title);
        intent.putExtra("refer", refer);
        intent.putExtra("refer_param", referParam);
        context.startActivity(intent);
    }

    /**
     * True only for a non-null context whose AppPrefs report the manga-flow index.
     */
    public static boolean isServiceReady(Context service) {
        if (service == null) {
            return false;
        }
        AppPrefs prefs = AppPrefs.getInstance();
        if (!prefs.isIndexIsMangaFlow(service)) {
            return false;
        }
        return true;
    }

    public static void installApk(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            Uri data;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                data = Uri.fromFile(new File(path));
            } else {
                data = FileProvider.getUriForFile(context, "cn.elvetro.manga.ui.fileprovider", new File(path));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Needs a service, a non-zero app id and a download URL; without any of them nothing starts.
     * The service is cast to AppDownloadService, so any other implementation fails here.
     */
    public static void startDownload (Context context, DownloadTaskInfo taskInfo, ServiceModule service) {
        if (service == null) {
            return;
        }
        if (taskInfo.appId == 0) {
            return;
        }

        String url = taskInfo.downloadUrl;
        if (url == null) {
            return;
        }
        String path = taskInfo.apkPath;
        boolean hideByNoDownloaded = true;
        // A partial ".tmp" file or a finished file means the download was already under way or
        // done. The "downloading" notice is raised only for a fresh start.
        if (FileUtil.isPathValid(path + ".tmp") || FileUtil.isPathValid(path)) {
            hideByNoDownloaded = false;
        }
        if (hideByNoDownloaded) {
            ChapterDownloader.notifyDownloading(taskInfo.appId);
        }

        ApkDownloadCallback down = new ApkDownloadCallback(context, taskInfo.appId, taskInfo.title, taskInfo.bootParam);
        ((AppDownloadService) service).download(url, path, true, down);
    }
    
    /**
     * Checks run in a fixed order, and the first hit wins. The results are 1 when downloading, 6
     * when installed, 4 when the file is finished on disk, 3 when partial bytes are recorded, and
     * 0 otherwise or when the service or task is null. An installed app therefore reports 6 even
     * while its APK file still exists.
     */
    public static int getDownloadState(Context context, DownloadTaskInfo taskInfo, ServiceModule service) {
        if (service == null) {
            return 0;
        }
        if (taskInfo == null) {
            return 0;
        }
        String url = taskInfo.downloadUrl;
        String path = taskInfo.apkPath;
        String pkg = taskInfo.bootParam;
        AppDownloadService downloadService = (AppDownloadService) service;
        if (downloadService.isDownloading(url,path)) {
            return 1;
        }
        if (isAppInstalled(context, pkg)) {
            return 6;
        }
        if (FileUtil.hasFileContent(path)) {
            return 4;
        }
        if (downloadService.getDownloadedSize(url, path) != 0) {
            return 3;
        }
        return 0;
    }

    /**
     * Uses the launch intent as the test, so an installed package without a launcher activity
     * counts as not installed.
     */
    public static boolean isAppInstalled (Context   context, String packagename) {
        if (TextUtils.isEmpty(packagename)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packagename);
        if (intent == null) {
            return false;
        }
        return true;
    }

    public static void launchAppByPackage(Context context, String packagename) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packagename);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
    }

    /**
     * Sorts activityNames in place, which changes the caller's array, because Arrays.binarySearch
     * needs sorted input. Returns the name of the first resolved activity, in resolver order, that
     * belongs to packageName and appears in the list. Returns null when packageName or the list is
     * empty, or when nothing matches.
     */
    public static String findMatchingActivity(Context context, Intent intent, String packageName, String... activityNames) {
        if (!TextUtils.isEmpty(packageName) && activityNames.length != 0) {
            Arrays.sort(activityNames);
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                if (info.activityInfo.packageName.equals(packageName)) {
                    int index = Arrays.binarySearch(activityNames, info.activityInfo.name);
                    if (index >= 0) {
                        return activityNames[index];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes mangaId from the local list. On success, the reading-record file gets edit type 2
     * for it, and when syncAppSite is set a type 2 record is queued for the server. Returns false
     * when the list cannot be opened or the removal fails.
     */
    public static boolean applyFavorite(Context context, int mangaId, boolean syncAppSite) {
        MangaLocalList collection = new MangaLocalList();
        if (collection.open(context)) {
            // The record is read before removal because its fields are needed for the record-file
            // update afterwards.
            MangaHistoryDao.HistoryRecord localRecord = collection.getRecord(mangaId);
            if (collection.remove(mangaId)) {
                String fpath = PathConfig.getReadingRecordFile();
                if (!fpath.equals("")) {
                    RecordManager.updateRecord(fpath, new ReadProgress(localRecord.mangaId, localRecord.mangaName, localRecord.chapterId, localRecord.clipId, localRecord.readMode), 2);
                }
                if (syncAppSite) {
                    HistorySyncManager.getInstance().addRecord(UserManager.getInstance().getUser().getUserId(), mangaId, 0, 0, 2);
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isFavorite(MangaLocalList collection, int mangaId) {
        if (collection == null) {
            return false;
        }
        return collection.isFavorite(mangaId);
    }

    /**
     * Opens a fresh local list and delegates to addFavoriteCore; returns false when the list
     * cannot be opened.
     */
    public static boolean addFavorite(Context context, int mangaId, String mangaName, int chapterId, String chapterName, int clipId, String logoUrl, int readMode, String chapterList, String chapterListIds, String chapterListTimes, int lastMode, int favoriteSource, boolean syncToServer) {
        MangaLocalList collection = new MangaLocalList();
        if (collection.open(context)) {
            return addFavoriteCore(collection, mangaId, mangaName, chapterId, chapterName, clipId, logoUrl, readMode, chapterList, chapterListIds, chapterListTimes, lastMode, favoriteSource, syncToServer);
        }
        return false;
    }

    /**
     * For a manga already in the list, only its chapter id and time lists are refreshed, and the
     * stored chapter and clip ids replace the arguments for the server record. Otherwise a full
     * entry is added. Only on success is the record file updated with edit type 1, the server sync
     * queued if requested, and an EmptyValue posted on the default EventBus.
     */
    public static boolean addFavoriteCore(MangaLocalList collection, int mangaId, String mangaName, int chapterId, String chapterName, int clipId, String logoUrl, int readMode, String chapterList, String chapterListIds, String chapterListTimes, int lastMode, int favoriteSource, boolean syncToServer) {
        MangaHistoryDao.HistoryRecord localRecord = collection.findRecord(mangaId);
        boolean res = false;
        if (localRecord != null) {
            res = collection.updateChapters(mangaId, chapterListIds, chapterListTimes);
            chapterId = localRecord.chapterId;
            clipId = localRecord.clipId;
        } else {
            res = collection.add(mangaId, mangaName, chapterId, chapterName, clipId, logoUrl, readMode, chapterList, chapterListIds, chapterListTimes, lastMode, favoriteSource);
        }

        if (res) {
            syncFavoriteItem(mangaId, collection, 1);
            if (syncToServer) {
                HistorySyncManager.getInstance().addRecord(UserManager.getInstance().getUser().getUserId(), mangaId, chapterId, clipId, 1);
            }
            EventBus.getDefault().post(new EmptyValue());
        }
        return res;
    }

    /**
     * Returns without writing when the record file path is an empty string or the manga has no
     * local record.
     */
    public static void syncFavoriteItem(int mangaId, MangaLocalList collection, int editType) {
        String fpath = PathConfig.getReadingRecordFile();
        if (fpath.equals("")) {
            return;
        }
        MangaHistoryDao.HistoryRecord localRecord = collection.getRecord(mangaId);
        if (localRecord != null) {
            RecordManager.updateRecord(fpath, new ReadProgress(localRecord.mangaId, localRecord.mangaName, localRecord.chapterId, localRecord.clipId, localRecord.readMode), editType);
        }
    }

    /**
     * Rewrites the record file from the local list in pages of 100, at offsets 0, 100, 200 and so
     * on. The first page goes through RecordManager.writeRecords, and later pages go through
     * FileUtil.writeFile as "id,total,current,name,state" lines. With 250 entries, (250 - 1) / 100
     * + 1 = 3 pages. With 0 entries, one page holding an empty list is still written.
     */
    public static void syncFavoriteList(MangaLocalList collection) {
        String fpath = PathConfig.getReadingRecordFile();
        if (fpath.equals("")) {
            return;
        }

        int queryCount = 100;
        int totalCount = collection.getCount();
        int queryNum = (totalCount - 1)/queryCount + 1;
        for (int i = 0; i < queryNum; ++i) {
            int start = i*queryCount;
            MangaHistoryDao.HistoryRecord[] records = collection.getHistoryPage(start);
            ArrayList<ReadProgress> progList = new ArrayList<ReadProgress>();
            if (records != null) {
                for (MangaHistoryDao.HistoryRecord it : records) {
                    progList.add(new ReadProgress(it.mangaId, it.mangaName, it.chapterId, it.clipId, it.readMode));
                }
            }

            if (i == 0) {
                RecordManager.writeRecords(fpath, progList);
            } else {
                StringBuilder str = new StringBuilder();
                for (ReadProgress it: progList) {
                    // ASCII commas in names become full-width commas so they cannot split the
                    // comma-separated fields.
                    str.append(String.format("%d,%d,%d,%s,%d\n", it.id, it.total, it.current, it.name.replace(",", "，"), it.state));
                }
                FileUtil.writeFile(fpath, str.toString());
            }
        }
    }

    /**
     * json must not be null. The fallback is returned when the key is absent or its value cannot
     * be read as the requested type, and the int, double and string variants below follow the same
     * rule.
     */
    public static long optLong(JSONObject json, String key, long fallback) {
        long res = fallback;
        try {
            if (json.has(key)) {
                res = json.getLong(key);
            }
        } catch (JSONException e) {
        }
        return res;
    }

    public static int optInt(JSONObject json, String key, int fallback) {
        int res = fallback;
        try {
            if (json.has(key)) {
                res = json.getInt(key);
            }
        } catch (JSONException e) {
        }
        return res;
    }

    public static double optDouble(JSONObject json, String key, double fallback) {
        double res = fallback;
        try {
            if (json.has(key)) {
                res = json.getDouble(key);
            }
        } catch (JSONException e) {
        }
        return res;
    }

    public static String optString(JSONObject json, String key, String fallback){
        String res = fallback;
        try {
            if (json.has(key)) {
                res = json.getString(key);
            }
        } catch (JSONException e) {
        }
        return res;
    }

    /**
     * Returns null when the key is absent or its value is not an array; optJsonObject behaves the
     * same way for objects.
     */
    public static JSONArray optJsonArray(JSONObject json, String key) {
        JSONArray res = null;
        try {
            res = json.getJSONArray(key);
        } catch (JSONException e) {
        }
        return res;
    }

    public static JSONObject optJsonObject(JSONObject json, String key) {
        JSONObject res = null;
        try {
            res = json.getJSONObject(key);
        } catch (JSONException e) {
        }
        return res;
    }

    /**
     * Returns null when pos is out of range or the element there is not an object.
     */
    public static JSONObject optJsonObjectAt(JSONArray jsonArray, int pos) {
        JSONObject res = null;
        try {
            res = jsonArray.getJSONObject(pos);
        } catch (JSONException e) {
        }
        return res;
    }

    /**
     * An out-of-range index gives the fallback, while non-string elements are converted to text by
     * getString.
     */
    public static String optStringAt(JSONArray jsonArray, int pos, String fallback) {
        String res = fallback;
        try {
            res = jsonArray.getString(pos);
        } catch (JSONException e) {
        }
        return res;
    }

    /**
     * Also returns false when the local list cannot be opened.
     */
    public static boolean hasFavorite(Context context) {
        MangaLocalList collection = new MangaLocalList();
        if (!collection.open(context)) {
            return false;
        }
        return collection.hasAny();
    }

    public static String defaultIfEmpty(String str, String fallback) {
        return TextUtils.isEmpty(str) ? fallback : str;
    }

    /**
     * Passes the title and URL, which may be null, to DownloadNotifier and lets it install when
     * ready.
     */
    public static void startBackgroundTask(Context context, String appTitle, String url) {
        new DownloadNotifier(context, appTitle, url).installIfReady();
    }

    /**
     * "a/b" becomes "a/b/", a URL already ending in a slash is returned as is, and null or empty
     * input gives "".
     */
    public static String withTrailingSlash(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.endsWith("/")) {
            return url;
        }
        return ActivityLauncher.concat(url, "/");
    }

    /**
     * Replaces only the text after the last dot, so "archive.tar.gz" with "zip" gives
     * "archive.tar.zip". Names without a dot come back unchanged, and null stays null.
     */
    public static String replaceExtension(String fileName, String extension) {
        if (fileName != null) {
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex >= 0) {
                fileName = fileName.substring(0, dotIndex + 1) + extension;
            }
            return fileName;
        }
        return null;
    }

    /**
     * True for two nulls or the same reference; otherwise the result comes from first.equals.
     */
    public static boolean objectsEqual(Object first, Object second) {
        return first == second || first != null && first.equals(second);
    }

    /**
     * Loads any existing file first so that other keys survive, then stores the whole property set
     * again with the new value. Any IOException gives false.
     */
    public static Boolean saveProperty(String path, String key, String value) {
        Properties property = new Properties();
        boolean res = false;
        try {
            if (new File(path).exists()) {
                InputStream in = new FileInputStream(path);
                property.load(in);
                in.close();
            }
            OutputStream out = new FileOutputStream(path);
            property.setProperty(key, value);
            property.store(out,null);
            out.close();
            res = true;
        } catch(IOException e) {
            res = false;
        }
        return res;
    }

    /**
     * Any failure, including a missing file, gives defaultValue.
     */
    public static String readProperty(String path, String key, String defaultValue) {
        String res = defaultValue;
        Properties property = new Properties();
        try {
            FileInputStream in = new FileInputStream(path);
            property.load(in);
            in.close();
            res = property.getProperty(key, defaultValue);
        } catch(Exception e) {
        }
        return res;
    }

    public static boolean isInLibrary(MangaLocalList collection, int contentId) {
        return collection.isInLibrary(contentId);
    }

    /**
     * Produces 32 uppercase hex characters from the string's bytes in the platform default
     * charset, which is UTF-8 on Android. An empty string comes back only when MD5 is unavailable.
     */
    public static String md5(String string){
        String md5sum = "";
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            md5sum = bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e){
        }
        return md5sum;
    }

    /**
     * Lowercases the salt's MD5, appends the trimmed and lowercased version, hashes again and
     * lowercases the result, so the output is 32 lowercase hex characters.
     */
    public static String md5Salted(String version, String salt){
        return md5((md5(salt).toLowerCase() + version.trim().toLowerCase())).toLowerCase();
    }
    /**
     * Checks a SHA1withRSA signature over the UTF-8 bytes of plainText, using a Base64-encoded
     * X.509 public key. Any decoding, key or verification exception yields false.
     */
    public static boolean verifySignature(String plainText, String base64Sign, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(publicKey,0);
            PublicKey pubKey =  keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature signature = Signature.getInstance("SHA1WithRSA");

            signature.initVerify(pubKey);
            signature.update(plainText.getBytes("utf-8"));

            return signature.verify(Base64.decode(base64Sign,0));
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True when path is an existing readable and writable directory whose canonical path is one as
     * well. The main external storage path and the emulated storage target skip the canonical
     * check.
     */
    public static boolean isWritableDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists() && file.isDirectory() && file.canRead() && file.canWrite()) {
            String mExternalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
            String mEmulatedExternalStorage = System.getenv("EMULATED_STORAGE_TARGET");
            if (path.equals(mExternalStorage) || path.equals(mEmulatedExternalStorage)) {
                return true;
            }

            try {
                String canonicalPath = file.getCanonicalPath();
                if (TextUtils.isEmpty(canonicalPath)) {
                    return false;
                }
                //判断canonicalPath路径不为空,然后继续判断
                File canonicalFile = new File(canonicalPath);
                if (canonicalFile.exists() && canonicalFile.isDirectory() && canonicalFile.canRead() && canonicalFile.canWrite()) {
                    if (canonicalPath.equals(mExternalStorage) || canonicalPath.equals(mEmulatedExternalStorage)) {
                        return true;
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Feeds the file to MD5 in 1 KB chunks and returns uppercase hex, or "" on any failure such as
     * a missing file.
     */
    public static String md5OfFile(String filePath) {
        byte[] buffer=new byte[1024];
        int len;
        String value = "";
        try{
            InputStream in = new FileInputStream(filePath);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            in.close();
            return bytesToHex(digest.digest());
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Each byte yields two uppercase hex digits, high nibble first: 0x0F becomes "0F" and -1
     * becomes "FF". Masking before the shift keeps negative bytes within the table's 16 entries.
     */
    public static String bytesToHex(byte[] bytes){
        char[] DIGITS_UPPER = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

        StringBuilder builder=new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
            builder.append(DIGITS_UPPER[(bytes[i] & 0xF0) >>> 4]).append(DIGITS_UPPER[bytes[i] & 0x0F]);

        return builder.toString();
    }

    /**
     * Encodes the content as UTF-8 at the highest error-correction level, then paints each set
     * module in color. Unset pixels stay 0, which is fully transparent in ARGB_8888. The bitmap
     * can exceed size when zxing needs more room for the code.
     */
    public static Bitmap createQrCode(String content, int size, int color) throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = color;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Links already ending in .jpg or .png, compared ignoring case, pass unchanged; all others get
     * a size suffix from buildImageUrl.
     */
    public static String normalizeImageUrl(String imageUrl){
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }
        String url = imageUrl.toLowerCase();
        if (url.endsWith(".jpg") || url.endsWith(".png")) {
            return imageUrl;
        }

        return buildImageUrl(imageUrl, "");
    }

    /**
     * Appends "32h.jpg" when the heap limit is at least 128 MB and the screen passes a test, and
     * "32m.jpg" otherwise. The formal build tests densityDpi of at least 480 and the other build a
     * width of at least 720 px. A slash is inserted only when the URL lacks one.
     */
    public static String buildImageUrl(String imageUrl, String defaultImage) {
        if (TextUtils.isEmpty(imageUrl)) {
            return defaultImage;
        }
        long maxMemory = Runtime.getRuntime().maxMemory();
        String imageExt;
        if (VersionType.isFormalVersion()) {
            if (ScreenUtil.densityDpi >= 480 && maxMemory >= 128*1024*1024) {
                imageExt = "32h.jpg";
            } else {
                imageExt = "32m.jpg";
            }
        } else {
            if (ScreenUtil.widthPixels >= 720 && maxMemory >= 128*1024*1024) {
                imageExt = "32h.jpg";
            } else {
                imageExt = "32m.jpg";
            }
        }
        if (imageUrl.endsWith("/")) {
            return ActivityLauncher.concat(imageUrl, imageExt);

        }
        return ActivityLauncher.concat(imageUrl, "/", imageExt);

    }

    /**
     * Picks "32x.jpg", "32h.jpg" or "32m.jpg" from screen density alone, using thresholds 320 and
     * 240 dpi in the formal build and 640 and 480 in the other. A 480 dpi device therefore gets
     * "32x.jpg" in the formal build and "32h.jpg" in the other.
     */
    public static String buildThumbUrl(String cover, String defaultImage) {
        if (TextUtils.isEmpty(cover)) {
            return defaultImage;
        }

        String imageExt;
        if (VersionType.isFormalVersion()) {
            if (ScreenUtil.densityDpi >= 320) {
                imageExt = "32x.jpg";
            } else if (ScreenUtil.densityDpi >= 240) {
                imageExt = "32h.jpg";
            } else {
                imageExt = "32m.jpg";
            }
        } else {
            if (ScreenUtil.densityDpi >= 640) {
                imageExt = "32x.jpg";
            } else if (ScreenUtil.densityDpi >= 480) {
                imageExt = "32h.jpg";
            } else {
                imageExt = "32m.jpg";
            }
        }
        if (cover.endsWith("/")) {
            return ActivityLauncher.concat(cover, imageExt);
        } else{
            return ActivityLauncher.concat(cover, "/", imageExt);
        }
    }

    /**
     * BukaBup is asked first, and a non-positive width means it could not read the file. Then only
     * the bounds are decoded by BitmapFactory, through a content resolver for content URIs.
     * BitmapFactory leaves -1 in outWidth when it fails, which gives null.
     */
    public static IntPoint getImageSize(String filename) {
        int size[] = BukaBup.getImageSizeOf(filename);
        if (size[0] > 0) {
            return new IntPoint(size[0], size[1]);
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        if (DocumentUtils.isContentUri(filename)) {
            decodeBitmapFromUri(Uri.parse(filename), opts);
        } else {
            BitmapFactory.decodeFile(filename, opts);
        }
        if (opts.outWidth < 0 || opts.outHeight < 0) {
            return null;
        }
        return new IntPoint(opts.outWidth, opts.outHeight);
    }

    /**
     * The stream is buffered, then BukaBup's header parse is tried before a bounds-only
     * BitmapFactory decode. Null comes back when neither can read it.
     */
    public static IntPoint decodeImageSize(InputStream in) {
        InputStream bufIn = BukaBup.bufferStream(in, -1);
        int[] size = BukaBup.getImageSize(bufIn);
        if (size != null && size[0] > 0) {
            return new IntPoint(size[0], size[1]);
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(bufIn, null, opts);

        if (opts.outWidth < 0 || opts.outHeight < 0) {
            return null;
        }
        return new IntPoint(opts.outWidth, opts.outHeight);
    }

    /**
     * Returns the linear downscale that brings the pixel count down to maxPixels, sqrt(sizemul /
     * maxPixels), never below 1. A 4000 x 3000 image (12,000,000 pixels) with a 3,000,000 limit
     * gives sqrt(4) = 2. Zero, or any count not above the limit, gives 1.
     */
    public static float computeScaleRatio(int sizemul, int maxPixels) {
        if (sizemul == 0) {
            return 1.0f;
        }
        float ratio = 1.0f;
        if (sizemul > maxPixels) {
            ratio = (float) Math.pow((double) sizemul / maxPixels, 0.5f);
            if (ratio < 1.0f) {
                ratio = 1.0f;
            }
        }
        return ratio;
    }

    /**
     * Uses BukaBup's decoder first when it recognizes the file. Otherwise it makes up to three
     * attempts with a growing sample size, collecting garbage between tries, and stops at the
     * first bitmap. If every attempt fails, the result has a null bitmap and scale 1.
     */
    public static ScaledBitmap loadScaledBitmap(String filename, int maxpsize) {
        ScaledBitmap scaledBitmap = new ScaledBitmap();
        scaledBitmap.bitmap = null;
        scaledBitmap.scale = 1.0f;

        if (BukaBup.isImage(filename)) {
            BitmapResult imageBitmap = BukaBup.decodeFile(filename, maxpsize, 0);
            scaledBitmap.bitmap = imageBitmap.bitmap;
            scaledBitmap.scale = imageBitmap.scale;
        }

        if (scaledBitmap.bitmap == null) {
            IntPoint point = getImageSize(filename);
            if (point == null) {
                return scaledBitmap;
            }
            int imageScaleSize = point.first * point.second;
            float maxSampleSize = computeScaleRatio(imageScaleSize, maxpsize);
            for (int i = 0; i < 3; ++i) {
                boolean skipDecode = false;
                scaledBitmap = new ScaledBitmap();
                scaledBitmap.bitmap = null;
                scaledBitmap.scale = 1.0f;
                // maxSampleSize starts at the computed ratio and grows by 1 after each failed
                // attempt, for example 2.0, then 3.0, then 4.0.
                float sampleSize = Math.max(maxSampleSize, 1.0f);
                if (BukaBup.isImage(filename)) {
                    point = getImageSize(filename);
                    if (point == null || point.first <= 0 || point.second <= 0) {
                        // size unknown: no decoding in this attempt
                        skipDecode = true;
                    } else {
                        // BukaBup takes a pixel budget rather than a sample size, width × height /
                        // sampleSize², so a 2000 x 1000 image at sample 2.0 gets 500,000 pixels.
                        BitmapResult bitmap = BukaBup.decodeFile(filename, (int) (point.first * point.second / (sampleSize * sampleSize)), 0);
                        scaledBitmap.bitmap = bitmap.bitmap;
                        scaledBitmap.scale = bitmap.scale;
                    }
                }
                if (!skipDecode && scaledBitmap.bitmap == null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // RGB_565 uses half the memory per pixel of ARGB_8888 and drops transparency.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    // A fractional sample size is rounded up: for 2.3, (int) 23 % 10 = 3, so
                    // inSampleSize becomes 3, while 2.0 stays 2. Only the first decimal digit is
                    // examined, so 2.05 counts as whole and gives 2.
                    if ((int) (10 * sampleSize) % 10 != 0) {
                        opts.inSampleSize = (int) sampleSize + 1;
                    } else {
                        opts.inSampleSize = (int) sampleSize;
                    }

                    // Catching Throwable lets an OutOfMemoryError end just this attempt, so the
                    // loop can retry with a larger sample size.
                    try {
                        if (DocumentUtils.isContentUri(filename)) {
                            scaledBitmap.bitmap = decodeBitmapFromUri(Uri.parse(filename), opts);
                        } else {
                            scaledBitmap.bitmap = BitmapFactory.decodeFile(filename, opts);
                        }
                    } catch (Throwable e) {
                    }
                }
                if (scaledBitmap.bitmap != null) {
                    break;
                }
                System.gc();
                maxSampleSize += 1.0f;
            }
        }

        return scaledBitmap;
    }

    /**
     * Follows the same strategy as loadScaledBitmap but over a stream, which is buffered so
     * headers can be probed and the position restored.
     */
    public static ScaledBitmap loadScaledBitmapFromStream(InputStream in, int maxPixels) {
        ScaledBitmap scaledBitmap = new ScaledBitmap();
        scaledBitmap.bitmap = null;
        scaledBitmap.scale = 1.0f;

        InputStream bufInStream = BukaBup.bufferStream(in, -1);
        
        if (BukaBup.isImageStream(bufInStream)) {
            BitmapResult imageBitmap = BukaBup.decodeStream(bufInStream, maxPixels, 0);
            scaledBitmap.bitmap = imageBitmap.bitmap;
            scaledBitmap.scale = imageBitmap.scale;
        }
        if (scaledBitmap.bitmap == null) {
            // Marks 10 KB so the size probe can read the headers and then reset. If the probe
            // reads past the mark, the reset fails and the failure is ignored.
            bufInStream.mark(10*1024);
            IntPoint point = decodeImageSize(new BufferedInputStream(bufInStream, 10*1024));
            try {
                bufInStream.reset();
            } catch (IOException e) {
            }
            if (point == null) {
                return scaledBitmap;
            }

            int imageScaleSize = point.first * point.second;
            float maxSampleSize = computeScaleRatio(imageScaleSize, maxPixels);
            for (int i = 0; i < 3; ++i) {
                scaledBitmap = new ScaledBitmap();
                scaledBitmap.bitmap = null;
                scaledBitmap.scale = 1.0f;
                float sampleSize = Math.max(maxSampleSize, 1.0f);

                // Each attempt wraps the same buffered stream again instead of reopening the
                // source.
                InputStream useStream = BukaBup.bufferStream(bufInStream, -1);
                if (BukaBup.isImageStream(useStream)) {
                    int[] size = BukaBup.getImageSize(useStream);
                    if (size != null) {
                        if (size[0] > 0) {
                            BitmapResult bitmap = BukaBup.decodeStream(useStream, (int) (size[0] * size[1] / (sampleSize * sampleSize)), 0);
                            scaledBitmap.bitmap = bitmap.bitmap;
                            scaledBitmap.scale = bitmap.scale;
                        }
                    }
                }

                if (scaledBitmap.bitmap == null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    if ((int) (10 * sampleSize) % 10 != 0) {
                        opts.inSampleSize = (int) sampleSize + 1;
                    } else {
                        opts.inSampleSize = (int) sampleSize;
                    }
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;

                    try {
                        scaledBitmap.bitmap = BitmapFactory.decodeStream(useStream, null, opts);
                    } catch (Throwable e) {
                    }
                }
                if (scaledBitmap.bitmap != null) {
                    break;
                }

                System.gc();
                maxSampleSize += 1.0f;
            }
        }
        return scaledBitmap;
    }

    /**
     * Uses the global pixel limit from BupConfig as the budget.
     */
    public static ScaledBitmap loadBitmapDefault(String filename) {
        return loadScaledBitmap(filename, BupConfig.maxPixels);
    }

    public static ScaledBitmap loadBitmapFromStream(InputStream in) {
        return loadScaledBitmapFromStream(in, BupConfig.maxPixels);
    }

    /**
     * Opens the URI read-only through the application's content resolver and decodes from its file
     * descriptor with the given options. A null URI, an unopenable one or a failed decode gives
     * null. With inJustDecodeBounds set, the result is null and only opts receive the size, and an
     * opened descriptor is closed in every path.
     */
    public static Bitmap decodeBitmapFromUri(Uri uri, BitmapFactory.Options opts) {
        if (uri != null) {
            Bitmap bitmap = null;
            ParcelFileDescriptor parcelFileDescriptor = null;
            Log.e("AndroidQ", "getBitmapByUri:" + uri.toString());
            try {
                //读取uri所在的图片
                parcelFileDescriptor = BukaApp.instance.getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor != null) {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opts);
                    return bitmap;
                }
            } catch (IOException ignored) {
            } finally {
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        Log.e("AndroidQ", "getBitmapByUri: 失败");
        return null;
    }

    // 按类型生成跳转，类型与 dispatchLinkAction 的相同；未知类型返回 null
    public static IntentRoute createItemByType(int type, String param, JsonMap extras) {
        switch (type) {
            case 1:
                return new MangaDetailRoute(param, extras);
            case 2:
                return new CategoryGridRoute(param, extras);
            case 3:
            case 11:
                return new WebRoute(param, extras);
            case 4:
                return new AppRoute(param, extras);
            case 5:
                return new ShopRoute(param, extras);
            case 6:
                return new GameGiftRoute(param, extras);
            case 7:
                return new CategoryRoute(param, extras);
            case 12:
                return new AnimatedMangaRoute(param, extras);
            case 13:
                return new SearchRoute(param, extras);
            case 14:
                return new GoodsListRoute(param, extras);
            case 15:
                return new GameCenterRoute(param, extras);
            case 16:
                return new RecommendRoute(param, extras);
            case 17:
                return new ArticleCenterRoute(param, extras);
            case 19:
                return new VipTasksRoute(param, extras);
            case 20:
                return new VipRoute(param, extras);
            case 21:
                return new DownloadRoute(param, extras);
            case 22:
                return new ArticleRoute(param, extras);
            case 23:
                return new SystemMessageRoute(param, extras);
            case 24:
                return new WalletRoute(param, extras);
            case 25:
                return new JsonRoute(param, extras);
            case 26:
                return new ShareRoute(param, extras);
            default:
                return null;
        }
    }

    // 已安装且版本低于 versionCode 时为 true
    public static boolean isUpdateAvailable(Context context, String packageName, int versionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode < versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Intent getShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Returns the platform API level as is.
     */
    public static int getGridSpan() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isSecondaryStorageSupported() {
        return isKitKatOrLater();
    }

    /**
     * Divides to 10 decimal places, rounding half up, so 1 / 3 gives 0.3333333333.
     */
    public static double divideDefault(double value, double divisor) {
        return divideScale(value, divisor, 10);
    }

    /**
     * Going through Double.toString makes BigDecimal start from each double's shortest decimal
     * text rather than its exact binary value. A zero divisor throws ArithmeticException.
     */
    public static double divideScale(double value, double divisor, int scale) {
        return new BigDecimal(Double.toString(value)).divide(new BigDecimal(Double.toString(divisor)), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 0.1 × 0.2 yields exactly 0.02 here, where plain double multiplication gives
     * 0.020000000000000004.
     */
    public static double multiplyExact(double value, double factor) {
        return new BigDecimal(Double.toString(value)).multiply(new BigDecimal(Double.toString(factor))).doubleValue();
    }

    /**
     * Rounds the decimal text half up, so 2.345 to 2 places gives 2.35, whereas rounding its exact
     * binary value would give 2.34.
     */
    public static double round(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // 按宽度折行后的行数
    public static int countTextLines(String text, Paint paint, int maxWidth) {
        // Breaks by measured characters, not words, so a long word can be split in the middle. A
        // zero count means not even one character fits, and the loop stops there.
        if (TextUtils.isEmpty(text) || maxWidth <= 0) {
            return 0;
        }
        int lines = 0;
        int start = 0;
        while (start < text.length()) {
            int count = paint.breakText(text, start, text.length(), true, maxWidth, null);
            if (count <= 0) {
                break;
            }
            start += count;
            lines++;
        }
        return lines;
    }

    /**
     * min holds the dialog width, the dp width converted to pixels and capped at the display
     * width; max holds the full display height.
     */
    public static IntRange computeDialogSize(Context context, int widthDp) {
        IntRange size = new IntRange();
        size.min = Math.min(ScreenUtil.dpToPx(widthDp, context), ScreenUtil.getDisplayWidth(context));
        size.max = ScreenUtil.getDisplayHeight(context);
        return size;
    }

    /**
     * Grants read and write access on uri to every package with an activity matching the intent,
     * since any of them may end up handling it.
     */
    public static void grantUriToActivities(Context context, Intent intent, Uri uri) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resolveInfos) {
            context.grantUriPermission(info.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Both timeouts are 10 seconds. success becomes true only when an IOException occurs, and
     * otherwise status and msg carry the server's reply.
     */
    public static HttpResponse httpGet(String url) {
        HttpResponse result = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            result.status = conn.getResponseCode();
            result.msg = readResponse(conn, false);
        } catch (IOException e) {
            result.success = true;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Plain form post; httpPostGzip differs only in asking for a compressed reply and
     * decompressing it when the server marks it gzip.
     */
    public static HttpResponse httpPost(String url, List<? extends NamedValue> params) {
        return postForm(url, params, false);
    }

    public static HttpResponse httpPostGzip(String url, List<? extends NamedValue> params) {
        return postForm(url, params, true);
    }

    // success 为 true 表示请求失败；status 是服务器的响应码，msg 是响应内容
    private static HttpResponse postForm(String url, List<? extends NamedValue> params, boolean gzip) {
        HttpResponse result = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            // The body is encoded before the connection opens, so an encoding failure is also
            // caught as IOException and reported through success.
            byte[] body = HttpClient.buildFormBody(new ArrayList<NamedValue>(params)).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            if (gzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Asking for the response code completes the request once the body has been written
            // and closed.
            result.status = conn.getResponseCode();
            result.msg = readResponse(conn, gzip);
        } catch (IOException e) {
            result.success = true;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Sends a multipart/form-data body with one part per parameter, writing null values as empty
     * text. Next comes the file as application/octet-stream under fileField, then the closing
     * boundary. The boundary is built from the current time, and the read timeout is 30 seconds.
     * As in postForm, success becomes true only when an IOException occurs.
     */
    public static HttpResponse uploadFile(String url, List<? extends NamedValue> params, String fileField, String filePath) {
        HttpResponse result = new HttpResponse();
        String boundary = "----" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (NamedValue param : params) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getName() + "\"\r\n\r\n"
                        + (param.getValue() == null ? "" : param.getValue()) + "\r\n").getBytes("UTF-8"));
            }
            File file = new File(filePath);
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            result.status = conn.getResponseCode();
            result.msg = readResponse(conn, false);
        } catch (IOException e) {
            result.success = true;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Responses with status 400 and up are read from the error stream so their body still reaches
     * msg. Decompression happens only when gzip was requested and the server labels the body gzip,
     * and the bytes are decoded as UTF-8.
     */
    private static String readResponse(HttpURLConnection conn, boolean gzip) throws IOException {
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return "";
        }
        if (gzip && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    public static ImageSizeHolder dummy() { return null; }
}
