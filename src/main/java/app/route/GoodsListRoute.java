/*
 * Route to the goods list screen, allowed only while VersionType.isFormalVersion() is false.
 * Extras are copied into the intent by IntentRoute.
 */
package app.route;

import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.ui.ActivityGoodsList;

public class GoodsListRoute extends IntentRoute {

    public GoodsListRoute(String arg, JsonMap extras) {
        super(arg, extras);
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityGoodsList.class;
    }

    @Override
    public boolean canOpen() {
        return !VersionType.isFormalVersion();
    }
}
