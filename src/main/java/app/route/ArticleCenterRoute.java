/*
 * Route to the article center screen; it takes no argument and opens only when the build is not
 * the formal version.
 */
package app.route;

import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.download.activity.ActivityArticleCenter;
import cn.elvetro.manga.md.model.json.JsonMap;

public class ArticleCenterRoute extends IntentRoute {
    public ArticleCenterRoute(String arg, JsonMap extras) {
        super(arg, extras);
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityArticleCenter.class;
    }

    @Override
    public boolean canOpen() {
        return !VersionType.isFormalVersion();
    }
}
