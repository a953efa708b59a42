/*
 * Route to the search screen, allowed only while VersionType.isFormalVersion() is false. Extras
 * are copied into the intent by IntentRoute.
 */
package app.route;

import cn.elvetro.manga.download.activity.ActivitySearch;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.model.json.JsonMap;

public class SearchRoute extends IntentRoute {

    public SearchRoute(String arg, JsonMap extras) {
        super(arg, extras);
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivitySearch.class;
    }

    @Override
    public boolean canOpen() {
        return !VersionType.isFormalVersion();
    }
}
