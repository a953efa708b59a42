/*
 * Route to the VIP screen that adds the argument as an int "id" extra when it parses.
 */
package app.route;

import android.text.TextUtils;

import cn.elvetro.manga.download.activity.ActivityVip;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.model.json.JsonMap;

public class VipRoute extends IntentRoute {

    public VipRoute(String arg, JsonMap extras) {
        super(arg, extras);
        if (TextUtils.isEmpty(arg)) {
            return;
        }

        try {
            // An empty, null or non-numeric argument just skips the id.
            int id = Integer.valueOf(arg);
            intent.putExtra("id", id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityVip.class;
    }

    @Override
    public boolean canOpen() {
        // Depends on the version only, so the screen still opens when no id was added.
        return !VersionType.isFormalVersion();
    }
}
