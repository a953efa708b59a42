/*
 * Hosts an article page in an embedded web view inflated from a layout. Every constructor calls
 * init, which configures JavaScript, caching, storage and a single-column layout, and attaches a
 * page client and a script bridge named "article". setArticleInfo loads the article's URL in the
 * web view and, at the same time, hands an ArticleLoadTask to TaskExecutor. Attaching the view to
 * a window resumes the web view, and detaching pauses it.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import cn.elvetro.manga.md.model.article.ArticleInfo;
import cn.elvetro.manga.md.task.TaskExecutor;
import cn.elvetro.manga.ui.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ArticleView extends LinearLayout {
    boolean loaded = false;
    ArticleLoader loader = new ArticleLoader(this);
    ArticleListener listener;

    ArticleInfo articleInfo;
    MyWebView webView;
    List items = new ArrayList();

    static int sCounter = 0;
    static int sLimit = 100;
    static boolean sEnabled = true;

    private void init(Context context) {
        // Inflating with this as root adds the layout's children directly to this LinearLayout, so
        // findViewById can find the web view on the next line.
        LayoutInflater.from(context).inflate(R.layout.view_article, this);
        this.webView = ((MyWebView) findViewById(R.id.webview));
        // Runs after webView is assigned, because every setting is applied to that instance.
        initWebView();
    }

    private void initWebView() {
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        // WebSettings.LOAD_DEFAULT: use the cache when valid, otherwise the network.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Outside overlay, so the scrollbar takes no content width.
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The client and the bridge both get this view, so page events can reach its state, such
        // as articleInfo and listener.
        this.webView.setWebViewClient(new ArticleWebViewClient(this));
        // Page scripts reach the EventSink through a global object called "article", so the page
        // and this name must match.
        this.webView.addJavascriptInterface(new EventSink(this), "article");
    }

    // Calls WebView.onResume() through reflection
    private void resumeWebView() {
        try {
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(this.webView, (Object[]) null);
            return;
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    // Calls WebView.onPause() through reflection
    private void pauseWebView() {
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(this.webView, (Object[]) null);
            return;
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes after super so the view is fully attached before the web view restarts.
        resumeWebView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pauses the web view whenever the view leaves the window, and it resumes again on the
        // next attach.
        pauseWebView();
    }

    public void setArticleInfo(ArticleInfo articleInfo) {
        // A new article is accepted only while none is set or loaded is false; once loaded is
        // true, later calls change nothing and start no task.
        if ((this.articleInfo == null) || (!this.loaded)) {
            this.articleInfo = articleInfo;
            // Needs a non-null argument, because its url is read before anything else.
            this.webView.loadUrl(articleInfo.url);
            ArticleLoadTask loadTask = new ArticleLoadTask(this);
            // The page load and the background task start together, and neither waits for the
            // other.
            TaskExecutor.execute(loadTask);
        }
    }

    public void setArticleListener(ArticleListener listener) {
        this.listener = listener;
    }

    public ArticleView(Context context) {
        super(context);
        init(context);
    }

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArticleView(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
