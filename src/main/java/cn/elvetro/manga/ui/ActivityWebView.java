/*
 * Web page screen built on ActivityBaseWeb, opened through start with a title and URL. In onCreate
 * the flag chooses a top bar: flag 0 gives a toolbar with a title, and flag 1 gives a bar showing
 * the URL with close and reload buttons. The page callbacks fill in the title or URL for whichever
 * bar exists, and onClick handles the bar's buttons.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.R;

public class ActivityWebView extends ActivityBaseWeb implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView titleView;
    private TextView urlView;

    /**
     * Always sets flag 0, so screens opened through this method get the titled toolbar.
     */
    public static void start(final Context context, String url, String title) {
        Intent intent = new Intent(context, ActivityWebView.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        intent.putExtra("key_flag", 0);
        context.startActivity(intent);
    }

    @Override
    public void onPageLoaded(String url, boolean isError) {
        // urlView is created only in the flag 1 branch, so with flag 0 this does nothing.
        if (urlView != null && url != null) {
            urlView.setText(url);
        }
    }

    @Override
    public void onTitleReceived(String title) {
        // A page title replaces the toolbar text only when no title was passed in and the flag is
        // 0, and an empty page title is ignored. The toolbar and titleView are set together, so
        // the toolbar check covers titleView.
        if (TextUtils.isEmpty(this.title) && this.flag == 0)
            if (toolbar != null && !TextUtils.isEmpty(title))
                titleView.setText(title);
    }

    @Override
    public void onPageStarted() {
        // With flag 1 the bar shows the URL as each load starts, before onPageLoaded updates it.
        if (flag == 1) {
            urlView.setText(getWebView().getUrl());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // close buttons
            case 2131296458:
            case 2131296925:
                finish();
                break;
            // reload
            case 2131296879:
                getWebView().reload();
                break;
            // go back
            case 2131296877:
                // Back and forward move only when the web view's history allows it; otherwise the
                // click does nothing.
                if (getWebView().canGoBack())
                    getWebView().goBack();
                break;
            // go forward
            case 2131296878:
                if (getWebView().canGoForward())
                    getWebView().goForward();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A flag other than 0 or 1 sets no top layout and leaves every bar field null.
        if (flag == 0) {
            View top = getLayoutInflater().inflate(2131493147, topContainer, false);
            setTopLayout(top);

            toolbar = (Toolbar) top.findViewById(2131297743);
            titleView = (TextView) top.findViewById(R.id.title);
            if (!TextUtils.isEmpty(title))
                titleView.setText(title);

            toolbar.setNavigationOnClickListener(new CloseWebViewListener(this));
        } else if (flag == 1) {

            View top = getLayoutInflater().inflate(2131493148, topContainer, false);
            setTopLayout(top);

            urlView = (TextView) top.findViewById(2131296745);
            // Shows the starting URL until the page callbacks replace it.
            urlView.setText(url);

            top.findViewById(2131296925).setOnClickListener(this);
            top.findViewById(2131296879).setOnClickListener(this);
        }
    }
}
