/*
 * Shows one manga chapter in a full-screen web view after working out the chapter's reader URL on
 * a background thread. onCreate reads the manga id, chapter id and recommendation settings from
 * the intent, shows the loading view and starts FetchReaderUrlTask. The task signs and sends a
 * request, decodes the reply through PageLoader and passes a ChapterList to onPostExecute, which
 * builds the URL and loads it or shows an error. The loading view sends commands back through
 * onIndexChanged to retry, close or open a network test, and the web view reports page loads and
 * JavaScript actions through the listener callbacks.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import cn.elvetro.manga.logic.AppInfo;
import cn.elvetro.manga.logic.ChapterList;
import cn.elvetro.manga.logic.IndexListener;
import cn.elvetro.manga.logic.PageRange;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.md.widget.web.BukaWebView;
import cn.elvetro.manga.ui.ActivityNetConnectTest;
import cn.elvetro.manga.ui.ActivityPostComment;
import cn.elvetro.manga.ui.BukaBaseActivity;
import cn.elvetro.manga.ui.ViewBukaReaderLoading;

import app.cache.PageLoader;
import app.support.KeyboardWatcher;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityH5Reader extends BukaBaseActivity implements BukaWebView.JsActionListener, BukaWebView.LoadListener, IndexListener {
    private BukaWebView webView;
    /**
     * Stays null until a fetch succeeds, so the retry command can tell whether to fetch again or
     * just reload.
     */
    private String readerUrl;
    private int mangaId;
    private int chapterId;
    private int recomCtrlType;
    private String recomCtrlParam;
    private String recomWords;
    private String recomEnter;
    private int recomDelay;
    private ViewBukaReaderLoading loadingView;
    /**
     * The fetch task that is running now; fetchReaderUrl cancels it before replacing it, and
     * onDestroy cancels it too.
     */
    private FetchReaderUrlTask urlTask;
    /**
     * Set only between onPause and onResume, while this screen holds audio focus.
     */
    private AudioManager audioManager;

    /**
     * Works out the chapter's reader location off the UI thread and returns null when the network
     * call or the decoding fails.
     */
    private class FetchReaderUrlTask extends ThreadPoolTask<Void, Void, ChapterList> {
        private FetchReaderUrlTask() {
        }

        @Override
        protected ChapterList doInBackground(Void... params) {
            // Stays null unless a reply decoded as type 1 has a JSON body that parses;
            // onPostExecute treats null as an error.
            ChapterList chapter = null;
            String[] hosts = PathConfig.MM_HOSTS;
            // the request is signed with an md5 of the manga and chapter ids
            String getUrl = new StringBuilder(256).append(String.format("http://index.mangaserver.example:8000/reqmmh5.php?mid=%d&cid=%d&c=%s&s=%s&v=1&t=-1&cv=%d&tzro=", new Object[]{Integer.valueOf(ActivityH5Reader.this.mangaId), Integer.valueOf(ActivityH5Reader.this.chapterId), BukaUtils.md5(String.format(Locale.getDefault(), "%d,%d,%s", new Object[]{Integer.valueOf(ActivityH5Reader.this.mangaId), Integer.valueOf(ActivityH5Reader.this.chapterId), "SIGN_SALT_PLACEHOLDER"})).toLowerCase(), "ao", Integer.valueOf(AppInfo.getVersionCode())}) + (TimeZone.getDefault().getRawOffset() / 3600) / 1000).toString();
            // The same ids go to PageLoader.decodeStream along with the response stream.
            int mid = ActivityH5Reader.this.mangaId;
            int cid = ActivityH5Reader.this.chapterId;
            // A null stream means the request failed, so the method returns null.
            InputStream stream = FileUtil.openUrlStream(getUrl);
            if (stream != null) {
                PageLoader.DecodeResult result = PageLoader.decodeStream(mid, cid, stream);
                // Only replies decoded as type 1 count as chapter data; any other type leaves
                // chapter null.
                if (result != null && result.type == 1) {
                    JSONObject resObj = BukaUtils.parseJsonObject(result.body);
                    JSONArray serverJsonArray = null;
                    if (resObj != null) {
                        chapter = new ChapterList();
                        // title holds the reply's file name and link holds its full url; both
                        // default to an empty string when the key is absent.
                        chapter.title = BukaUtils.optString(resObj, "file", "");
                        chapter.link = BukaUtils.optString(resObj, "url", "");
                        // result.extra carries a JSON array of server base addresses; if it is
                        // missing or malformed, names stays unset.
                        String serverArray = result.extra;
                        if (serverArray != null) {
                            try {
                                serverJsonArray = new JSONArray(serverArray);
                            } catch (JSONException e) {
                            }
                        }
                        if (serverJsonArray != null) {
                            chapter.names = new ArrayList<>(serverJsonArray.length());
                            // Entries that can't be read as strings are skipped, so names can end
                            // up shorter than the array.
                            for (int i = 0; i < serverJsonArray.length(); i++) {
                                try {
                                    chapter.names.add(serverJsonArray.getString(i));
                                } catch (JSONException e2) {
                                }
                            }
                        }
                    }
                }
            }
            return chapter;
        }

        @Override
        protected void onPostExecute(ChapterList result) {
            String readerUrl = null;
            super.onPostExecute(result);
            if (result != null) {
                if (TextUtils.isEmpty(result.link)) {
                    if (!TextUtils.isEmpty(result.title) && result.names != null && !result.names.isEmpty()) {
                        readerUrl = String.format("%s/%s", new Object[]{result.names.get(0), result.title}).replaceAll("/+", "/").replaceFirst(":/", "://");
                    }
                } else {
                    readerUrl = result.link;
                }
                // With no link and no title or server names, this shows the same error as a null
                // result.
                if (TextUtils.isEmpty(readerUrl)) {
                    ActivityH5Reader.this.showErrorString(2131689493);
                    return;
                } else {
                    // Storing the URL lets a later retry reload the page without fetching again.
                    ActivityH5Reader.this.readerUrl = readerUrl;
                    ActivityH5Reader.this.webView.loadPage(ActivityH5Reader.this.readerUrl, "", false);
                    return;
                }
            }
            ActivityH5Reader.this.showErrorString(2131689493);
        }
    }

    /**
     * Puts the text of the given string resource on the loading view as its error message.
     */
    private void showErrorString(int stringId) {
        this.loadingView.setErrorInfo(getString(stringId));
    }

    /**
     * Cancels any fetch still running before starting a new one, so urlTask only ever holds the
     * latest task.
     */
    private void fetchReaderUrl() {
        if (this.urlTask != null) {
            this.urlTask.cancel(true);
        }
        this.urlTask = new FetchReaderUrlTask();
        this.urlTask.executeOnThreadPool(new Void[0]);
    }

    @Override
    public void onReplyRequested(PageRange range) {
        // The request code 501 is matched in onActivityResult, which reloads the page when the
        // comment screen returns.
        ActivityPostComment.start(this, 501, range.pageStart, range.pageName, range.pageEnd, range.pageCount, range.pageType);
    }

    @Override
    public void onFinish2(String result) {
        // Hands the web page's result string back to the caller under key_result and closes the
        // reader.
        Intent data = new Intent();
        data.putExtra("key_result", result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onPageStarted2(BukaWebView webView) {
    }

    @Override
    public void onLoadFinished(BukaWebView view, int error) {
        // Error 0 means the page loaded, and the loading view carries on; any other code shows a
        // load error.
        if (error == 0) {
            this.loadingView.resumeLoading();
        } else {
            this.loadingView.setErrorInfo(getString(2131689494));
        }
    }

    @Override
    public void onIndexChanged(int index) {
        // Commands from the loading view: 100 closes the reader, 102 retries, 103 opens the
        // network test for this chapter, and any other value is ignored.
        switch (index) {
            case 100:
                finish();
                return;
            case 102:
                // A retry fetches again when no URL has been resolved yet, and otherwise reloads
                // the stored one.
                if (TextUtils.isEmpty(this.readerUrl)) {
                    fetchReaderUrl();
                    return;
                } else {
                    this.webView.loadPage(this.readerUrl, "", false);
                    return;
                }
            case 103:
                Intent readerIntent = new Intent(this, ActivityNetConnectTest.class);
                readerIntent.putExtra("extra_mid", this.mangaId);
                readerIntent.putExtra("extra_cid", this.chapterId);
                startActivity(readerIntent);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from request 501 with result code 8 reloads the page; every other result
        // is ignored.
        if (requestCode == 501 && resultCode == 8) {
            this.webView.reload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is added, so it comes before
        // super.onCreate and setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(2131492934);
        KeyboardWatcher.install(this);
        // A missing id defaults to 0, and 0 is still sent in the request.
        this.mangaId = getIntent().getIntExtra("mid", 0);
        this.chapterId = getIntent().getIntExtra("cid", 0);
        this.recomCtrlType = getIntent().getIntExtra("recomctrltype", 0);
        this.recomCtrlParam = getIntent().getStringExtra("recomctrlparam");
        this.recomWords = getIntent().getStringExtra("recomwords");
        this.recomEnter = getIntent().getStringExtra("recomenter");
        this.recomDelay = getIntent().getIntExtra("recomdelay", 0);
        this.webView = (BukaWebView) findViewById(2131298174);
        this.webView.setJavaScriptInterfaceListener(this);
        this.webView.setLoadListener(this);
        this.loadingView = (ViewBukaReaderLoading) findViewById(2131298146);
        this.loadingView = (ViewBukaReaderLoading) findViewById(2131298146);
        this.loadingView.setMid(this.mangaId);
        this.loadingView.setInfo(this.recomWords, this.recomEnter, this.recomCtrlType, this.recomCtrlParam);
        this.loadingView.setDelay(this.recomDelay);
        // Commands from the loading view arrive at onIndexChanged.
        this.loadingView.setCommandListener(this);
        this.loadingView.show();
        // The fetch starts last because its result uses both the web view and the loading view set
        // up above.
        fetchReaderUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.urlTask != null) {
            this.urlTask.cancel(true);
            this.urlTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the screen holds transient audio focus on the music stream (stream 3, hint
        // 2); onResume gives it back.
        this.audioManager = (AudioManager) getSystemService("audio");
        this.audioManager.requestAudioFocus(null, 3, 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is released only if onPause took it, and the manager is cleared so each pause
        // releases focus once.
        if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(null);
            this.audioManager = null;
        }
    }
}
