/*
 * Route that opens the argument URL either in an in-app web view or, when a marker is present,
 * through an ACTION_VIEW intent. It overrides prepare, so launch does not read getTargetClass
 * here. canOpen is false only when the argument was null.
 */
package app.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.ui.ActivityWebView;
import cn.elvetro.manga.ui.hd.HDActivityWebView;

public class WebRoute2 extends IntentRoute {

    private String url = null;
    private boolean externalOpen = false;

    public WebRoute2(String arg, JsonMap extras) {
        super(arg, extras);
        if (arg == null) {
            return;
        }
        url = arg;
        // the marker asks for the system browser instead of the in-app web view
        if (arg.contains("_open_mode=_external")) {
            // The marker has no regex metacharacters, so every occurrence is removed literally.
            // For example, "a?x=1&_open_mode=_external" becomes "a?x=1&".
            url = url.replaceAll("_open_mode=_external", "");
            externalOpen = true;
        }
    }

    @Override
    protected Class<?> getTargetClass() {
      return  VersionType.isFormalVersion() ? HDActivityWebView.class : ActivityWebView.class;
    }

    @Override
    public void prepare(Context context) {
        if (externalOpen) {
            // No class is set, so the system picks the activity that handles the URL.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        } else {
            intent.setClass(context, (VersionType.isFormalVersion() ? HDActivityWebView.class : ActivityWebView.class));
        if (VersionType.isFormalVersion()){
        }
            // The URL goes in the "key_url" extra for either web view class.
            intent.putExtra("key_url", url);
        }
    }

    @Override
    public boolean canOpen() {
        return url != null;
    }
}
