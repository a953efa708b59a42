/*
 * Route to the system message screen, allowed only while VersionType.isFormalVersion() is false.
 * It adds nothing beyond the extras copied by IntentRoute.
 */
package app.route;

import cn.elvetro.manga.download.activity.ActivitySystemMessage;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.model.json.JsonMap;

public class SystemMessageRoute extends IntentRoute {

    public SystemMessageRoute(String arg, JsonMap extras) {
        super(arg, extras);
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivitySystemMessage.class;
    }

    @Override
    public boolean canOpen() {
        return !VersionType.isFormalVersion();
    }
}
