/*
 * Route to the in-app web view, the HD one in the formal build. The arg is split on commas: the
 * first part is the URL and the second, if present, the title.
 */
package app.route;

import android.text.TextUtils;

import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.ui.ActivityWebView;
import cn.elvetro.manga.ui.hd.HDActivityWebView;

public class WebRoute extends IntentRoute {
    private String url;

    public WebRoute(String arg, JsonMap extras) {
        super(arg, extras);

        if (!TextUtils.isEmpty(arg)) {
            String[] args = arg.split(",");
            url = args[0];
            String title = "";
            if (args.length >= 2) {
                title = args[1];
            }

            boolean formal = VersionType.isFormalVersion();

            intent.putExtra("key_url", url);
            intent.putExtra("key_title", title);
            // The flag extra is set to 0 on every route built here.
            intent.putExtra("key_flag", 0);
        }
    }

    @Override
    protected Class<?> getTargetClass() {
        return VersionType.isFormalVersion() ? HDActivityWebView.class : ActivityWebView.class;
    }

    @Override
    public boolean canOpen() {
        // An empty arg leaves url null, so the route refuses to open.
        return url != null;
    }
}
