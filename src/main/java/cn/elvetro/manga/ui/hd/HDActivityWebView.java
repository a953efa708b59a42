/*
 * Adds controls around the page shown by the base web activity, chosen by the inherited flag. With
 * flag 1 it adds an address bar with a cancel button and a bottom bar with reload, back and
 * forward buttons. With flag 0 it adds a title bar whose button closes the screen. Page callbacks
 * keep the URL text, the navigation icons and the title in step with the web view, and one click
 * handler serves every button.
 */
package cn.elvetro.manga.ui.hd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvetro.manga.ui.ActivityBaseWeb;

public class HDActivityWebView extends ActivityBaseWeb implements View.OnClickListener {
    /**
     * urlView and the two navigation buttons are set only when flag is 1, titleView only when it
     * is 0.
     */
    private TextView urlView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView forwardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (flag == 1) {
            View addrPanel = getLayoutInflater().inflate(2131493101, topContainer, false);
            View bottomPanel = getLayoutInflater().inflate(2131493149, bottomContainer, false);
            bottomPanel.setBackgroundResource(2131099795);

            setTopLayout(addrPanel);
            setBottomLayout(bottomPanel);

            urlView = (TextView) topContainer.findViewById(2131296745);
            // The address text starts with the inherited url, and the page callbacks update it.
            urlView.setText(url);

            Button cancelButton = (Button) topContainer.findViewById(2131296458);
            cancelButton.setOnClickListener(this);

            ImageView reloadButton = (ImageView) bottomContainer.findViewById(2131296879);
            reloadButton.setOnClickListener(this);

            backButton = (ImageView) bottomContainer.findViewById(2131296877);
            backButton.setOnClickListener(this);

            forwardButton = (ImageView) bottomContainer.findViewById(2131296878);
            forwardButton.setOnClickListener(this);

        } else if (flag == 0) {
            View mangaInfoPanel = getLayoutInflater().inflate(2131493100, topContainer, false);
            setTopLayout(mangaInfoPanel);

            // Found as a Button but held as a TextView, which covers the setText and click
            // handling used here.
            titleView = (Button) mangaInfoPanel.findViewById(2131296436);
            // An empty supplied title leaves the layout's text in place, so onTitleReceived can
            // fill it later.
            if (!TextUtils.isEmpty(title))
                titleView.setText(title);
            titleView.setOnClickListener(this);

        }
    }

    @Override
    public void onPageStarted() {
        // Only flag 1 has back and forward buttons; with any other flag they are null.
        if (flag == 1) {
            // At the start of each page, the icons show whether the web view can go back or
            // forward.
            backButton.setImageResource(getWebView().canGoBack() ? 2131231787 : 2131231788);
            forwardButton
                    .setImageResource(getWebView().canGoForward() ? 2131231789 : 2131231790);
            urlView.setText(getWebView().getUrl());
        }
    }

    @Override
    public void onPageLoaded(String url, boolean success) {
        // urlView is null unless flag is 1, so it is checked before writing.
        if (urlView != null && url != null) {
            urlView.setText(url);
        }
    }

    @Override
    public void onTitleReceived(String text) {
        // The page title is used only when no title was supplied and the title bar exists.
        if (TextUtils.isEmpty(title) && flag == 0 && titleView != null
                && !TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case 2131296458:
        // The address bar's cancel button and the title button both close the screen.
        case 2131296436: {
            finish();
            break;
        }
        case 2131296879: {
            getWebView().reload();
            break;
        }
        case 2131296877: {
            // Back and forward are checked first, so a click with no history does nothing.
            if (getWebView().canGoBack())
                getWebView().goBack();
            break;
        }
        case 2131296878: {
            if (getWebView().canGoForward())
                getWebView().goForward();
            break;
        }
        }
    }
}
