/*
 * Route to the game center screen; it takes no argument and opens only when the build is not the
 * formal version.
 */
package app.route;

import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.download.activity.ActivityGameCenter;
import cn.elvetro.manga.md.model.json.JsonMap;

public class GameCenterRoute extends IntentRoute {
    public GameCenterRoute(String arg, JsonMap extras) {
        super(arg, extras);
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityGameCenter.class;
    }

    @Override
    public boolean canOpen() {
        return !VersionType.isFormalVersion();
    }
}
