/*
 * Route that starts a background task for a package instead of opening an activity; the arg is a
 * package name with an optional second value after a comma.
 */
package app.route;

import android.content.Context;
import android.text.TextUtils;

import cn.elvetro.manga.md.model.json.JsonMap;
import app.util.BukaUtils;

public class DownloadRoute extends IntentRoute {
    private String packageName;
    private String extra;

    public DownloadRoute(String arg, JsonMap extras) {
        super(arg, extras);

        if (!TextUtils.isEmpty(arg)) {
            // E.g. "pkg,x" gives package pkg and extra x, while "pkg" leaves extra null.
            String[] args = arg.split(",");
            packageName = args[0];
            extra = null;
            if (args.length > 1) {
                extra = args[1];
            }
        }
    }

    @Override
    public boolean canOpen() {
        return !TextUtils.isEmpty(packageName);
    }

    @Override
    public boolean launch(Context context) {
        if (!canOpen()) {
            return false;
        }

        BukaUtils.startBackgroundTask(context, packageName, extra);
        return true;
    }

    /**
     * No target activity, since launch is overridden here and does not use it.
     */
    @Override
    protected Class<?> getTargetClass() {
        return null;
    }
}
