/*
 * Models the settings of one push notification and turns loose payloads into a JsonMap for
 * reading. toParams accepts a JsonMap, a JSONObject or a JSON string, and load copies each known
 * key onto the public fields with a default. Both constructors go through load, so every field is
 * set even from an empty map. Notifier reads these fields when it builds and posts the
 * notification.
 */
package cn.elvetro.manga.md.model.notification;

import org.json.JSONException;
import org.json.JSONObject;

import cn.elvetro.manga.md.model.json.JsonMap;

public class NotificationData2 {
    /*
     * notification_id
     * play_vibrate
     * play_sound
     * play_lights
     * auto_cancel
     * text
     * ticker
     * title
     * type
     * custom
     * description
     * plt
     * update_last_msg_time
     */
    public String type;
    public int notificationId;
    public String ticker, title, text;
    public boolean autoCancel, vibrate, sound, lights;
    public Object extra;
    public String description;
    public int platform;
    public boolean updateLastMsgTime;
    /**
     * Returns the same JsonMap when given one, wraps a JSONObject, and parses a String; null, any
     * other type, or a string that is not valid JSON all give an empty map.
     */
    public static JsonMap toParams(Object data) {
        if (data instanceof JsonMap) {
            return (JsonMap) data;
        }
        if (data != null && data instanceof JSONObject) {
            return new JsonMap((JSONObject) data);
        } else if (data != null && data instanceof String) {
            JSONObject obj;
            try {
                obj = new JSONObject((String) data);
                return new JsonMap(obj);
            } catch (JSONException e) {
            }
        }
        return new JsonMap();
    }

    /**
     * Sound, vibration, lights and auto-cancel default to on, type defaults to "default", and
     * platform and ID default to 0. Returns this, so a call can be chained.
     */
    public NotificationData2 load(JsonMap obj) {
        type = obj.getString("type", "default");
        notificationId = obj.getInt("notification_id", 0);
        ticker = obj.getString("ticker", "");
        title = obj.getString("title", "");
        text = obj.getString("text", "");
        autoCancel = obj.getBoolean("auto_cancel", true);
        vibrate = obj.getBoolean("play_vibrate", true);
        sound = obj.getBoolean("play_sound", true);
        lights = obj.getBoolean("play_lights", true);
        // Kept as a raw object because it may be a nested map, a JSON string or a plain value,
        // which callers pass to toParams or read with toString.
        extra = obj.get("custom");
        description = obj.getString("description", "");
        updateLastMsgTime = obj.getBoolean("update_last_msg_time", false);
        platform = obj.getInt("plt", 0);
        return this;
    }

    public NotificationData2(JSONObject json) {
        load(new JsonMap(json));
    }

    /**
     * An empty map leaves every field at its load default.
     */
    public NotificationData2() {
        load(new JsonMap());
    }
}
