/*
 * Hosts a BukaWebView that loads the url given to newInstance and passes page events on to the
 * host activity. newInstance stores the url and the progress options as arguments, and onCreate
 * reads them back. onViewCreated then wires one adapter, acting as both web client and load
 * listener, plus a JS bridge into the web view before loading the page. The adapter forwards
 * start, load, title and url-override events to the WebViewListener captured in onAttach, and
 * drives one of two progress bars. The bridge either opens the comment screen, whose result
 * reloads the page, or finishes the host with a result.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import cn.elvetro.manga.logic.PageRange;
import cn.elvetro.manga.md.widget.web.BukaWebClient;
import cn.elvetro.manga.md.widget.web.BukaWebView;

import com.facebook.login.R;

public class FragmentBaseWeb extends BukaBaseSupportFragment {
    public static final String TAG = FragmentBaseWeb.class.getSimpleName();

    /**
     * The keys written here must match the ones onCreate reads; progressType 0 selects the primary
     * progress bar and any other value the secondary one.
     */
    public static FragmentBaseWeb newInstance(String url, boolean showProgress, int progressType) {
        FragmentBaseWeb f = new FragmentBaseWeb();

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("show_progress", showProgress);
        args.putInt("progress_type", progressType);
        f.setArguments(args);

        return f;
    }

    public interface WebViewListener {
        boolean shouldOverrideUrl(String url);

        void onPageStarted();

        void onPageLoaded(String path, boolean isReload);

        void onTitleReceived(String title);
    }

    /**
     * One instance is registered as both the web client and the load listener, so page callbacks
     * and progress both run through it.
     */
    private class BukaWebClientAdapter extends BukaWebClient implements BukaWebView.LoadListener {
        @Override
        public void onVisitedHistoryChanged(WebView view, String url, boolean isReload) {
            // Each forwarder checks listener because it stays null when the host activity does not
            // implement WebViewListener.
            if (listener != null) {
                listener.onPageLoaded(url, isReload);
            }
        }

        @Override
        public void onPageStarted2(BukaWebView view) {
            if (listener != null) {
                listener.onPageStarted();
            }
        }

        @Override
        public void onLoadFinished(BukaWebView view, int retCode) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // the host hears of a loaded page through onPageLoaded
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (showProgress) {
                // Needs onViewCreated to have run, since both bars are assigned only there.
                ProgressBar progressBar = progressType == 0 ? FragmentBaseWeb.this.progressBar : FragmentBaseWeb.this.secondaryProgressBar;

                progressBar.setSecondaryProgress(newProgress);
                // At 100 the bar is hidden; a lower value, e.g. 40, shows it with 40 as its
                // secondary progress, so a later value below 100 shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onTitleReceived(WebView view, String title) {
            if (listener != null) {
                listener.onTitleReceived(title);
            }
        }

        @Override
        public boolean shouldOverrideUrl(WebView view, String url) {
            if (listener != null) {
                return listener.shouldOverrideUrl(url);
            }

            return false;
        }

    }

    private class JsBridge implements BukaWebView.JsActionListener {
        @Override
        public void onReplyRequested(PageRange p) {
            // Request code 501 is the one onActivityResult checks before reloading the page.
            ActivityPostComment.start(getActivity(), 501, p.pageStart, p.pageName, p.pageEnd, p.pageCount, p.pageType);
        }

        @Override
        public void onFinish2(String param) {
            // Hands param back to the caller under key_result with RESULT_OK and closes the host
            // activity, so the page itself can end the screen.
            Intent intent = new Intent();
            intent.putExtra("key_result", param);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    private String url;
    private WebViewListener listener;
    private BukaWebView webView;
    private ProgressBar progressBar;
    private ProgressBar secondaryProgressBar;
    private boolean showProgress;
    private int progressType;

    public BukaWebView getWebView() {
        return webView;
    }

    /**
     * Returns true when the back press was spent stepping back in web history, so the host can
     * skip its own back handling; webView must already exist.
     */
    public boolean handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }


    // fragment actions

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // reload after a reply was posted
        if (requestCode == 501 && resultCode == 8) {
            webView.reload();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener is assigned only for hosts implementing WebViewListener; otherwise every page
        // event is dropped and no url is overridden.
        if (context != null) {
            if (context instanceof WebViewListener) {
                listener = (WebViewListener) context;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
            showProgress = bundle.getBoolean("show_progress");
            progressType = bundle.getInt("progress_type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle bundle) {
        return inflater.inflate(2131493040, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (BukaWebView) view.findViewById(2131298177);
        // The bridge and client are set before loadPage so that callbacks from the first load
        // already reach them.
        webView.setJavaScriptInterfaceListener(new JsBridge());
        BukaWebClientAdapter client = new BukaWebClientAdapter();
        webView.setBukaWebClient(client);
        webView.setLoadListener(client);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        secondaryProgressBar = (ProgressBar) view.findViewById(2131296524);

        // Both bars start hidden and appear only when showProgress is set and onProgressChanged
        // reports progress below 100.
        progressBar.setVisibility(View.GONE);
        secondaryProgressBar.setVisibility(View.GONE);

        webView.setBackgroundColor(Color.TRANSPARENT);

        // url comes from the arguments and is null if the fragment was created without arguments.
        webView.loadPage(url, null, false);
    }
}
