/*
 * Route to the share screen. The argument is parsed into ShareInfo2, and its way, title, text,
 * image and url are added as intent extras.
 */
package app.route;

import cn.elvetro.manga.download.activity.ActivityShare;
import cn.elvetro.manga.logic.ShareInfo2;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.model.json.JsonMap;

public class ShareRoute extends IntentRoute {

    private ShareInfo2 shareInfo;

    public ShareRoute(String arg, JsonMap extras) {
        super(arg, extras);
        // A null parse result adds none of these extras and makes canOpen return false.
        shareInfo = ShareInfo2.parse(arg);
        if (shareInfo != null) {
            intent.putExtra("way", shareInfo.shareWay);
            intent.putExtra("title", shareInfo.title);
            intent.putExtra("text", shareInfo.text);
            intent.putExtra("image", shareInfo.image);
            intent.putExtra("url", shareInfo.url);
        }
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityShare.class;
    }

    @Override
    public boolean canOpen() {
        // Both conditions are needed: a non-formal version and a parsed share.
        return !VersionType.isFormalVersion() && shareInfo != null;
    }
}
