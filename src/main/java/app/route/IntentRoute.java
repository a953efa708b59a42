/*
 * Base for routes that turn an argument and JSON extras into an Intent for a target activity.
 * Subclasses name the class and decide in canOpen whether it may start. launch runs prepare first
 * and starts the activity only if canOpen allows it.
 */
package app.route;

import android.content.Context;
import android.content.Intent;

import cn.elvetro.manga.md.model.json.JsonMap;

import java.io.Serializable;

public abstract class IntentRoute {
    protected Intent intent = new Intent();
    protected String arg;
    protected JsonMap extras;

    /**
     * Copies String, Integer, Long, Double and Boolean extras into the intent. Values of any other
     * type, and a null map, add nothing.
     */
    public IntentRoute(String arg, JsonMap extras) {
        this.arg = arg;
        this.extras = extras;
        if (this.extras != null) {
            for (String key : this.extras.keys()) {
                Object value = this.extras.get(key);
                if (value instanceof String) {
                    intent.putExtra(key, (String) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(key, JsonMap.toInt(value));
                } else if (value instanceof Long) {
                    intent.putExtra(key, JsonMap.toLong(value));
                } else if (value instanceof Double) {
                    // The Serializable variable selects the putExtra overload for Serializable
                    // values.
                    Serializable d = (Double) value;
                    intent.putExtra(key, d);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, JsonMap.toBoolean(value));
                }
            }
        }
    }

    public Intent getIntent() {
        return intent;
    }

    public void prepare(Context context) {
        intent.setClass(context, getTargetClass());
    }

    /**
     * prepare runs before canOpen, so the intent is given its target even when launch returns
     * false.
     */
    public boolean launch(Context context) {
        prepare(context);
        if (canOpen()) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    protected abstract Class<?> getTargetClass();

    public abstract boolean canOpen();
}
