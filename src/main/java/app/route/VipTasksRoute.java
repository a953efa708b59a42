/*
 * Route to the VIP tasks screen that passes the parsed task id as an int "id" extra.
 */
package app.route;

import android.text.TextUtils;

import cn.elvetro.manga.download.activity.ActivityVipTasks;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.model.json.JsonMap;

public class VipTasksRoute extends IntentRoute {

    /**
     * Stays 0 when the argument is empty or not a number. Since canOpen needs a value above 0,
     * such a route never opens, and neither does a zero or negative id.
     */
    private int taskId;

    public VipTasksRoute(String arg, JsonMap extras) {
        super(arg, extras);
        if (!TextUtils.isEmpty(arg)) {
            try {
                taskId = Integer.valueOf(arg);
                intent.putExtra("id", taskId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityVipTasks.class;
    }

    @Override
    public boolean canOpen() {
        return !VersionType.isFormalVersion() && taskId > 0;
    }
}
