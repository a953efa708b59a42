/*
 * Configures an Android WebView for the app's web pages and links page scripts to app features.
 * The view client routes links by scheme to app deep links, to other apps or to an OAuth flow. It
 * also serves image requests from the Fresco pipeline through a private bukawebimagecache scheme.
 * Three JavaScript bridges, named article, app and reader, cover gallery pictures, login state,
 * installed games, share and reply actions, and reading history. Every bridge method checks
 * ownPage, which onPageStarted sets by comparing the started host with the host of the URL that
 * loadPage recorded. Login and VIP results arrive on the EventBus, which the view joins only while
 * attached to a window.
 */
package cn.elvetro.manga.md.widget.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.elvetro.manga.logic.AppInfo;
import cn.elvetro.manga.logic.ChannelHelper;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PageRange;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.logic.ChapterRef;
import cn.elvetro.manga.logic.ShareInfo2;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.md.dialog.ShareDialog;
import cn.elvetro.manga.md.model.MessageResult;
import cn.elvetro.manga.md.model.values.EmptyValue3;
import cn.elvetro.manga.md.model.values.Flagged;
import cn.elvetro.manga.md.model.values.Point2;
import cn.elvetro.manga.md.widget.NestedScrollWebView;

import app.reader.ReadTracker;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BukaWebView extends NestedScrollWebView
{
    public static final int NO_INDEX = 0;

    /**
     * Optional page-event hooks; every call through this field is null-checked, so the view works
     * without a client.
     */
    private BukaWebClient webClient;
    /**
     * Receives finish and reply requests from the app bridge; may be null, and then those requests
     * are dropped.
     */
    private JsActionListener jsListener;

    /**
     * URL last passed to loadPage; its host decides ownPage, and while it is empty loadPage always
     * loads.
     */
    private String currentUrl;
    /**
     * Title given to loadPage; buka deep links carry it as the "title" extra, and an OAuth
     * redirect reuses it.
     */
    private String title;

    /**
     * Kept so that onDetachedFromWindow can cancel a running OAuth request.
     */
    private OAuthLoginTask oauthTask;
    private ProgressDialog progressDialog;

    /**
     * OAuth query held while the login screen is open; onLoginFinishEvent replays it once the
     * login is valid.
     */
    private String pendingLoginQuery;

    /**
     * Reused across history updates while the comic id stays the same, and flushed when the view
     * is detached.
     */
    private ReadTracker historyRecorder;
    /**
     * Last scheduled history update, kept so that a newer one for the same comic can cancel it.
     */
    private HistoryUpdateTask pendingHistoryUpdate;

    /**
     * Set by onReceivedError and cleared by each loadPage or loadHtml; while it is set,
     * onPageFinished reports nothing and loadPage loads even without force.
     */
    private boolean loadError = false;
    // False while the page shown is on another host than the one the app asked for (a followed
    // link): the bridges then do nothing for it.
    private volatile boolean ownPage = true;
    /**
     * Told when a page starts and when a load ends; may be null.
     */
    private LoadListener loadListener;

    /**
     * Picture URLs set by page script; loadPicture indexes into this list, and buka deep links
     * carry it as the "pics" extra.
     */
    private List<String> galleryPictures = new ArrayList<>();

    /**
     * onLoadFinished gets 0 when a page finishes with no error, or the WebView error code when
     * onReceivedError fires.
     */
    public interface LoadListener {
        void onPageStarted2(BukaWebView webView);
        void onLoadFinished(BukaWebView webView, int retCode);
    }

    public interface JsActionListener {
        void onReplyRequested(PageRange pageRange);

        void onFinish2(String jsonText);
    }

    class BukaWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the URL was handled here and the WebView does not load it. http
            // and https URLs, unknown schemes, and external schemes that no app can take all
            // return false and load normally.
            if(!TextUtils.isEmpty(url)) {
                if(webClient != null && webClient.shouldOverrideUrl(view, url)) {
                    return true;
                }
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if(("http".equals(scheme) || "https".equals(scheme))) {
                    // ordinary web links load inside the view
                } else if("buka".equals(scheme)) {
                    // Any buka host other than web_oauth is a deep link handed to RecordManager; a
                    // web_oauth link with an empty query is still swallowed, but nothing happens.
                    String host = uri.getHost();
                    if(host.equals("web_oauth")) {
                        String query = uri.getQuery();
                        if(!TextUtils.isEmpty(query)) {
                            runWebOAuth(query);
                        }
                    } else {
                        // Copies the gallery into an array of exactly its size, so an empty
                        // gallery gives an empty array.
                        String[] pics = new String[galleryPictures.size()];
                        pics = galleryPictures.toArray(pics);
                        Context context = getContext();
                        int refer = ReaderConstants.REFER_WEB_LINK;
                        String pageTitle = title;
                        Bundle extra = new Bundle();
                        extra.putInt("refer", refer);
                        extra.putString("refer_param", "");
                        extra.putString("title", pageTitle);
                        extra.putStringArray("pics", pics);
                        RecordManager.handleUri(context, url, extra);
                    }
                    return true;
                } else if("tel".equals(scheme) || "sms".equals(scheme) || "mailto".equals(scheme) || "intent".equals(scheme) || "market".equals(scheme)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if(BukaUtils.hasResolver(getContext(), intent)) {
                        getContext().startActivity(intent);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resends the POST data without asking the user when a page that was loaded from a
            // form is reloaded.
            resend.sendToTarget();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only hosts are compared: a link from host A to another path on host A keeps ownPage
            // true, while a link to host B sets it false. With currentUrl null, only a URL without
            // a host matches.
            ownPage = TextUtils.equals(Uri.parse(url).getHost(), currentUrl == null ? null : Uri.parse(currentUrl).getHost());
            if(loadListener != null) {
                loadListener.onPageStarted2(BukaWebView.this);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(webClient != null) {
                webClient.onPageFinished(view, url);
            }
            // After an error the listener has already received the error code, so success (0) is
            // not reported for the same load.
            if(!loadError) {
                if(loadListener != null) {
                    loadListener.onLoadFinished(BukaWebView.this, 0);
                }
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if(webClient != null) {
                webClient.onVisitedHistoryChanged(view, url, isReload);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, and the user gets no prompt.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Stays set until the next loadPage or loadHtml, so onPageFinished for this failed
            // load reports nothing.
            loadError = true;
            if(loadListener != null) {
                loadListener.onLoadFinished(BukaWebView.this, errorCode);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The WebView calls this off the UI thread, which is why it may block below while the
            // image is fetched. Only bukawebimagecache URLs get an answer; null lets the WebView
            // handle the request itself.
            Uri uri = Uri.parse(url);
            if("bukawebimagecache".equals(uri.getScheme())) {
                String filePath = uri.getPath();
                // A path is present when notifyPictureCached found the picture on disk. The file
                // is served only when isCachedPicture confirms that it is Fresco's cache file for
                // the src parameter.
                if(!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    try {
                        if(file.exists() && isCachedPicture(file, uri.getQueryParameter("src"))) {
                            return new WebResourceResponse("image/*", "UTF-8", new FileInputStream(file));
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty path means the picture was not on disk when the page was notified,
                    // so its encoded bytes are fetched from the pipeline instead.
                    String src = uri.getQueryParameter("src");
                    ImageRequest request = ImageRequest.fromUri(src);
                    DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline().fetchEncodedImage(request, null);

                    final ImageBytesHolder imageBytesHolder = new ImageBytesHolder();
                    final Object mutex = new Object();
                    try {
                        // the subscriber stores the bytes and wakes this thread up; it is subscribed
                        // under the lock, so its wake-up cannot come before this thread waits
                        synchronized(mutex) {
                            dataSource.subscribe(new ByteBufferSubscriber(this, imageBytesHolder, mutex), UiThreadImmediateExecutorService.getInstance());
                            mutex.wait();
                        }
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                    byte[] image = imageBytesHolder.getBytes();
                    // Null or empty bytes fall through to the null return at the end.
                    if(image != null && image.length > 0) {
                        return new WebResourceResponse("image/*", "UTF-8", new ByteArrayInputStream(image));
                    }
                }
            }
            return null;
        }
    }

    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The view does no downloading itself: the URL is offered to another app, and it is
            // dropped when no app can open it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if(BukaUtils.hasResolver(getContext(), intent)) {
                getContext().startActivity(intent);
            }
        }
    }

    private class BukaWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if(webClient != null) {
                webClient.onTitleReceived(view, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Network images blocked by the constructor are unblocked the first time a load
            // reaches 100; the check stops the flag from being set again on later loads.
            if(newProgress >= 100) {
                if(getSettings().getBlockNetworkImage()) {
                    getSettings().setBlockNetworkImage(false);
                }
            }
            if(webClient != null) {
                webClient.onProgressChanged(view, newProgress);
            }
        }
    }

    private class AppJavaScriptInterface {

        /**
         * Lists the installed packages whose manifest metadata has both BK_SUPPLIER_ID and
         * BK_GAME_ID, as a JSON array of objects with name and pkg. A page on another host gets
         * "[]".
         */
        @JavascriptInterface
        public String getInstalledGames() {
            JSONArray gameArray = new JSONArray();
            if(!ownPage) {
                return gameArray.toString();
            }

            Context context = getContext();
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_META_DATA);

            try {
                for (PackageInfo ai : packageInfoList) {
                    // Packages without any metadata are skipped before the two keys are read.
                    if (ai.applicationInfo.metaData == null)
                    {
                        continue;
                    }
                    Object supplierId_meta_data = ai.applicationInfo.metaData.get("BK_SUPPLIER_ID");
                    Object gameId_meta_data = ai.applicationInfo.metaData.get("BK_GAME_ID");
                    if (supplierId_meta_data == null || gameId_meta_data == null)
                    {
                        continue;
                    }

                    CharSequence name = context.getPackageManager().getApplicationLabel(ai.applicationInfo);
                    JSONObject game = new JSONObject();
                    game.put("name", name).put("pkg", ai.applicationInfo.packageName);
                    gameArray.put(game);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return gameArray.toString();
        }

        @JavascriptInterface
        public boolean isUserValid() {
            return ownPage && UserManager.getInstance().isLoginValid();
        }

        @JavascriptInterface
        public void onFinish(String text) {
            // The text goes to the listener unchanged; without a listener it is dropped.
            if(ownPage && jsListener != null) {
                jsListener.onFinish2(text);
            }
        }

        @JavascriptInterface
        public void onSignedIn(long userId) {
            if(!ownPage) {
                return;
            }
            UserManager.getInstance().getUser().updateSignIn(userId);
            UserManager.getInstance().saveUserExp(getContext());
        }

        /**
         * Dispatches on type: 1 opens a link action, 2 passes a reply request to jsListener, and 3
         * shows a share dialog. Any other type is ignored, as are empty or unparsable data for
         * types 1 and 2.
         */
        @JavascriptInterface
        public void onMsg(int type, String data) {
            if(!ownPage) {
                return;
            }
            if(type == 1) {
                ChapterRef chapterRef = null;
                if(!TextUtils.isEmpty(data)) {
                    try {
                        // Parsing "{}" still succeeds, so an object without these keys dispatches
                        // with the defaults 0 and an empty string.
                        chapterRef = new ChapterRef();

                        JSONObject jo = new JSONObject(data);
                        chapterRef.chapterId = BukaUtils.optInt(jo, "ctrltype", 0);
                        chapterRef.chapterTitle = BukaUtils.optString(jo, "ctrlparam", "");

                    } catch(JSONException e) {
                        chapterRef = null;
                    }
                }

                if(chapterRef != null) {
                    Context context = getContext();
                    int mangaId = chapterRef.chapterId;
                    String chapterTitle = chapterRef.chapterTitle;
                    Bundle extra = new Bundle();
                    extra.putInt("refer", ReaderConstants.REFER_WEB_PAGE);
                    extra.putString("refer_param", null);
                    extra.putString("title", "");
                    extra.putInt("support_sort", 0);
                    BukaUtils.dispatchLinkAction(context, mangaId, chapterTitle, extra);
                }
            } else if(type == 2) {
                // Uses the same pattern as type 1: bad JSON leaves pageRange null, and nothing is
                // sent.
                PageRange pageRange = null;
                if(!TextUtils.isEmpty(data)) {
                    try {
                        pageRange = new PageRange();

                        JSONObject jo = new JSONObject(data);
                        pageRange.pageStart = BukaUtils.optInt(jo, "mid", 0);
                        pageRange.pageEnd = BukaUtils.optInt(jo, "pid", 0);
                        pageRange.pageCount = BukaUtils.optInt(jo, "r_disid", 0);
                        pageRange.pageType = BukaUtils.optInt(jo, "r_userid", 0);
                        pageRange.pageName = BukaUtils.optString(jo, "title", "");

                    } catch(JSONException e) {
                        pageRange = null;
                    }
                }

                if(pageRange != null) {
                    if(jsListener != null) {
                        jsListener.onReplyRequested(pageRange);
                    }
                }
            } else if(type == 3) {
                ShareInfo2 shareInfo = ShareInfo2.parse(data);
                // A null from ShareInfo2.parse means no dialog is shown.
                if(shareInfo != null) {
                    ShareDialog shareDialog = new ShareDialog(getContext(), 63, ReaderConstants.REFER_WEB_PAGE, "");
                    shareDialog.setShareTitle(getResources().getString(2131690896));
                    shareDialog.setShareData(shareInfo.title, shareInfo.text, shareInfo.url, shareInfo.image);
                    shareDialog.show();
                }
            }
        }
    }

    private class ArticleJavaScriptInterface {

        @JavascriptInterface
        public void setGalleryPictures(String[] src) {
            // Replaces the whole list rather than appending to it; a null array keeps the old
            // list.
            if (ownPage && src != null) {
                galleryPictures.clear();
                Collections.addAll(galleryPictures, src);
            }
        }

        @JavascriptInterface
        public void loadPicture(int index, int width, String callback) {
            if(ownPage) {
                // The answer arrives later, through the page function named by callback, and not
                // as a return value.
                requestPicture(BukaWebView.this, index, callback);
            }
        }
    }

    private class ReaderJavaScriptInterface {

        @JavascriptInterface
        public void continueRead(int width, int height) {
            if(ownPage) {
                // Posted as a sticky event, so a subscriber that registers later still receives
                // the latest size.
                EventBus.getDefault().postSticky(new Point2(width, height));
            }
        }

        @JavascriptInterface
        public void doUpdateHistory(int comicId, int chapterId, String chapterTitle, int pageId) {
            if(!ownPage) {
                return;
            }
            // Debounces updates: a new update for the same comic within 500 ms cancels the pending
            // one, so only the last page reported is written. A pending update for a different
            // comic is not cancelled and still runs.
            if(pendingHistoryUpdate != null && pendingHistoryUpdate.getComicId() == comicId) {
                BukaWebView.this.removeCallbacks(pendingHistoryUpdate);
            }
            pendingHistoryUpdate = new HistoryUpdateTask(comicId, chapterId, chapterTitle, pageId);
            BukaWebView.this.postDelayed(pendingHistoryUpdate, 500);
        }
    }

    private class HistoryUpdateTask implements Runnable
    {
        private int comicId;
        private int chapterId;
        private String pageTitle;
        private int pageIndex;

        public HistoryUpdateTask(int comic, int chapter, String page, int pageIndex) {
            this.comicId = comic;
            this.chapterId = chapter;
            this.pageTitle = page;
            this.pageIndex = pageIndex;
        }

        public int getComicId() {
            return comicId;
        }

        @Override
        public void run() {
            // One tracker is kept per comic id; an update for another comic starts a new tracker.
            if(historyRecorder == null || historyRecorder.getComicId() != comicId) {
                historyRecorder = new ReadTracker(getContext(), comicId);
            }
            historyRecorder.update(chapterId, pageTitle, pageIndex, 0);
        }
    }

    /**
     * Carries the fetched bytes back to the thread waiting in shouldInterceptRequest; the bytes
     * stay null if nothing was stored.
     */
    class ImageBytesHolder {
        private byte[] bytes;

        ImageBytesHolder() {
        }

        public byte[] getBytes() {
            return bytes;
        }
        public void setBytes(byte[] bytes) {
            this.bytes = bytes;
        }
    }
    ;

    /**
     * Appends an app tag to the given agent. For example, "Mozilla/5.0" with version code 12, grid
     * span 3 and channel "c" gives "Mozilla/5.0 buka/12 (android; 3; c)". A null or empty agent
     * gives the tag alone.
     */
    public static String buildUserAgent(String userAgent) {
        String result = String.format(Locale.getDefault(), "buka/%d (android; %d; %s)", AppInfo.getVersionCode(), BukaUtils.getGridSpan(), ChannelHelper.getChannel());
        if (!TextUtils.isEmpty(userAgent)) {
            result = userAgent + " " + result;
        }
        return result;
    }

    public BukaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WebSettings settings = getSettings();
        // JavaScript must be on for the three bridges registered at the end of the constructor to
        // be reachable.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setUserAgentString(buildUserAgent(settings.getUserAgentString()));

        // Images stay blocked until BukaWebChromeClient sees progress reach 100.
        settings.setBlockNetworkImage(true);
        settings.setSavePassword(false);

        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Mixed-content modes exist only from Lollipop onward, hence the SDK check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        setWebViewClient(new BukaWebViewClient());
        setWebChromeClient(new BukaWebChromeClient());
        setDownloadListener(new DownloadHandler());

        // These names become the JavaScript globals that pages call: article, app and reader.
        addJavascriptInterface(new ArticleJavaScriptInterface(), "article");
        addJavascriptInterface(new AppJavaScriptInterface(), "app");
        addJavascriptInterface(new ReaderJavaScriptInterface(), "reader");
    }

    public void loadHtml(String html) {
        // Clears loadError so that the end of this HTML load is reported; currentUrl and title are
        // left as they were.
        loadError = false;
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void loadPage(String url, String title, boolean force) {
        // Loads only when there is no previous URL, the last load failed, or force is set. For
        // example, a call with force false after a good load does nothing, while after an error it
        // loads the new URL.
        if(TextUtils.isEmpty(currentUrl) || loadError || force) {
            this.currentUrl = url;
            this.title = title;
            loadError = false;
            loadUrl(url);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered only while attached, so login and VIP events reach the view only while it is
        // in a window.
        EventBus.getDefault().register(this);

        // WebView.onResume is invoked by reflection and failures are only logged;
        // onDetachedFromWindow pauses the view the same way.
        try {
            Method method = Class.forName("android.webkit.WebView").getMethod("onResume");
            method.invoke(this);
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e) {
            e.printStackTrace();
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

        try {
            Method method = Class.forName("android.webkit.WebView").getMethod("onPause");
            method.invoke(this);
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e) {
            e.printStackTrace();
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Writes any buffered reading history and stops a running OAuth request once the view
        // leaves the window.
        if(historyRecorder != null) {
            historyRecorder.flush();
        }
        if(oauthTask != null) {
            oauthTask.cancel(true);
        }
    }

    public void setBukaWebClient(BukaWebClient client) {
        this.webClient = client;
    }

    public void setJavaScriptInterfaceListener(JsActionListener listener) {
        this.jsListener = listener;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    private class OAuthLoginTask extends ThreadPoolTask {
        private String query;
        /**
         * These initializers read the user id and key when the task is created, on the thread that
         * calls runWebOAuth.
         */
        private int userId = UserManager.getInstance().getUser().getUserId();
        private String userKey = UserManager.getInstance().getUser().getUserKey();

        public OAuthLoginTask(String query) {
            this.query = query;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Returns a MessageResult, or null when the request body cannot be built, the reply is
            // empty, or the reply is not JSON. The redirect_url goes into message and becomes the
            // next page.
            MessageResult result = null;

            MangaApi api = new MangaApi();
            int userId = this.userId;
            String userKey = this.userKey;
            String query = this.query;

            String jsonContent = null;

            try {
                JSONObject jo = new JSONObject();
                jo.put("f", "func_web_oauth");
                jo.put("userid", userId);
                jo.put("userkey", userKey);
                jo.put("query", query);

                jsonContent = jo.toString();
            } catch(JSONException e) {
                return result;
            }

            String jsonReply = api.postToServer(jsonContent);
            if(!TextUtils.isEmpty(jsonReply)) {
                if(!TextUtils.isEmpty(jsonReply)) {
                    try {
                        result = new MessageResult();

                        JSONObject jo = new JSONObject(jsonReply);
                        // ret defaults to -1, so a reply without it counts as a failure in
                        // onPostExecute.
                        result.retCode = BukaUtils.optInt(jo, "ret", -1);
                        result.msg = BukaUtils.optString(jo, "msg", "");
                        result.message = BukaUtils.optString(jo, "redirect_url", "");
                    } catch(JSONException e) {
                        result = null;
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object value) {
            super.onPostExecute(value);

            MessageResult result = (MessageResult) value;

            hideProgress(BukaWebView.this);
            // A null result or a nonzero ret shows the failure toast; ret 0 loads the redirect
            // with force, so loadPage cannot skip it.
            if(result == null || result.retCode != 0) {
                Toast.makeText(getContext(), 2131691236, Toast.LENGTH_SHORT).show();
            } else {
                String url = result.message;

                loadPage(url, title, true);
            }

            FileUtil.showDialogFor(getContext(), result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(BukaWebView.this);
        }
    }

    /**
     * Dismisses the dialog but keeps the instance, so that showProgress can show the same one
     * again.
     */
    static void hideProgress(BukaWebView bukaWebView) {
        if(bukaWebView.progressDialog != null) {
            bukaWebView.progressDialog.dismiss();
        }
    }

    static void showProgress(BukaWebView bukaWebView) {
        Context context = bukaWebView.getContext();
        // A destroyed activity gets no dialog.
        if(context!=null&&context instanceof Activity){
            if(((Activity) context).isDestroyed()){
                return;
            }
        }
        if(bukaWebView.progressDialog == null) {
            // Created on first use, indeterminate and not cancelable by the user.
            bukaWebView.progressDialog = ProgressDialog
                    .show(bukaWebView.getContext(), null, bukaWebView.getContext()
                                    .getString(2131691235),
                            true, false);
        } else {
            bukaWebView.progressDialog.show();
        }
    }

    /**
     * With a valid login the request starts at once. Otherwise the query is kept in
     * pendingLoginQuery and the login screen opens; onLoginFinishEvent then resumes the request.
     */
    private void runWebOAuth(String query) {
        if(UserManager.getInstance().isLoginValid()) {
            oauthTask = new OAuthLoginTask(query);
            oauthTask.executeOnThreadPool(new Void[0]);
        } else {
            pendingLoginQuery = query;
            ActivityUserLogin.start(getContext());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginFinishEvent(EmptyValue3 value) {
        if(UserManager.getInstance().isLoginValid()) {
            if(!TextUtils.isEmpty(pendingLoginQuery)) {
                runWebOAuth(pendingLoginQuery);

                // Cleared after the replay; runWebOAuth saw a valid login, so it did not store the
                // query again.
                pendingLoginQuery = null;
            }
            loadUrl("javascript:onUserLoginSuccess()");
        } else {
            if(getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipSuccessFinishedEvent(Flagged onReturn) {
        // Reloads the page only when the event's flag is set.
        if(onReturn.flagged){
            reload();
        }
    }

    static void requestPicture(final BukaWebView webView, final int index, final String callback) {
        // An index past the end or an empty entry is ignored, and the page callback is never
        // called for it. Otherwise the disk-cache check runs asynchronously, and
        // ImageCacheSubscriber reports a cached picture through notifyPictureCached.
        if(webView.galleryPictures.size() > index) {
            String picture = webView.galleryPictures.get(index);
            if(!TextUtils.isEmpty(picture)) {
                final Uri imageUri = Uri.parse(picture);

                Fresco.getImagePipeline().isInDiskCache(imageUri)
                        .subscribe(new ImageCacheSubscriber(webView, index, imageUri, callback),
                                UiThreadImmediateExecutorService.getInstance());
            }
        }
    }

    /**
     * True only when src has a disk-cache entry stored as a file and that file's canonical path
     * equals the requested file's canonical path. An empty src or an I/O error gives false.
     */
    private static boolean isCachedPicture(File file, String src) {
        if(TextUtils.isEmpty(src)) {
            return false;
        }
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(ImageRequest.fromUri(src), null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache()
                .getResource(cacheKey);
        if(!(resource instanceof FileBinaryResource)) {
            return false;
        }
        try {
            return ((FileBinaryResource) resource).getFile().getCanonicalPath().equals(file.getCanonicalPath());
        } catch(IOException e) {
            return false;
        }
    }

    static void notifyPictureCached(BukaWebView webView, int index, Uri uri, String callback) {
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(ImageRequest.fromUri(uri), null);
        BinaryResource pictureFile = ImagePipelineFactory.getInstance().getMainFileCache()
                .getResource(cacheKey);

        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("bukawebimagecache://");
        uriBuilder.append(pictureFile != null ? ((FileBinaryResource) pictureFile).getFile().getAbsolutePath() : "");
        uriBuilder.append("?src=");
        uriBuilder.append(URLEncoder.encode(uri.toString()));
        String newURI = uriBuilder.toString();
        webView.loadUrl("javascript:" + callback + "(" + index + ",'" + newURI + "')");
    }
}
