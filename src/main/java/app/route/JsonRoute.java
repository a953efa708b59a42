/*
 * Route whose arg is a JSON object describing a notification; launching parses it and sends that
 * notification instead of starting a fixed activity.
 */
package app.route;

import android.content.Context;
import android.text.TextUtils;

import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.md.model.notification.IntentActionHandler;
import cn.elvetro.manga.md.model.notification.NotificationData;
import cn.elvetro.manga.md.model.notification.NotificationSender;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRoute extends IntentRoute {
    private String json;

    public JsonRoute(String arg, JsonMap extras) {
        super(arg, extras);
        json = arg;
    }

    @Override
    public boolean canOpen() {
        return !TextUtils.isEmpty(json);
    }

    /**
     * Returns false for an empty string or JSON that fails to parse, and true once send has been
     * called.
     */
    @Override
    public boolean launch(Context context) {
        if (!canOpen()) {
            return false;
        }

        try {
            JSONObject o = new JSONObject(json);
            NotificationData ndata = new NotificationData(o);
            IntentActionHandler handler = new IntentActionHandler();
            NotificationSender sender = new NotificationSender(context, ndata, handler);
            sender.send();
            return true;
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * No target activity, since launch is overridden here and does not use it.
     */
    @Override
    protected Class<?> getTargetClass() {
        return null;
    }
}
