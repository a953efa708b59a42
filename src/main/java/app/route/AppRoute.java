/*
 * Route to the app page; it puts the parsed app id and, when extras exist, the referrer fields
 * into the intent.
 */
package app.route;

import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.ui.ActivityApp;

/**
 * Opens an app page; a null, empty or non-numeric arg adds no app id.
 */
public class AppRoute extends IntentRoute {
    public AppRoute(String arg, JsonMap extras) {
        super(arg, extras);

        // Integer.valueOf throws NumberFormatException for null as well, so a null arg is caught
        // here too.
        try {
            int appId = Integer.valueOf(arg);
            intent.putExtra("appid", appId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Without extras no referrer keys are added, unlike routes that replace missing extras
        // with an empty map.
        if (extras != null) {
            int refer = extras.getInt("refer", 0);
            intent.putExtra("ref", refer);
            String param = extras.getString("refer_param", "");
            intent.putExtra("ref_param", param);
        }
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityApp.class;
    }

    @Override
    public boolean canOpen() {
        return true;
    }
}
