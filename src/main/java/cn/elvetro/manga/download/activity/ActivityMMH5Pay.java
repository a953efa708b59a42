/*
 * Shows a payment page in the inherited web view screen and turns navigation to one fixed result
 * host into an EventBus event.
 */
package cn.elvetro.manga.download.activity;

import android.net.Uri;
import android.text.TextUtils;

import cn.elvetro.manga.md.model.values.StringPair;
import cn.elvetro.manga.ui.ActivityWebView;

import org.greenrobot.eventbus.EventBus;

public class ActivityMMH5Pay extends ActivityWebView {
    public static final int NO_RESULT = 0;

    @Override
    public boolean shouldOverrideUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if ("m.mangaserver.example".equalsIgnoreCase(uri.getHost())) {
            EventBus.getDefault().post(new StringPair(uri.getQueryParameter("pay_id"), uri.getQueryParameter("wabp_result")));
            finish();
            return true;
        }
        return false;
    }
}
