/*
 * Wraps a JSONObject as an insertion-ordered map, converting nested objects and arrays to JsonMap
 * and JsonList. Its typed getters coerce stored values through the static toBoolean, toInt and
 * toLong helpers, and return the caller's default whenever coercion yields null. putInt and
 * putString return this, so writes can be chained. JsonMap and JsonList construct each other to
 * represent nesting.
 */
package cn.elvetro.manga.md.model.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMap {

    /**
     * The LinkedHashMap keeps keys in the order they were put or read from the JSONObject's key
     * iterator.
     */
    private LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    /**
     * Accepts a Boolean, an Integer (any nonzero value is true), or the strings "true" and "false"
     * in any case. Anything else, including a Long or the string "1", yields null.
     */
    public static Boolean toBoolean(Object obj) {
        if (obj instanceof Boolean)
            return (Boolean) obj;
        else if (obj instanceof Integer)
            return ((Integer) obj).intValue() != 0;
        else if (obj instanceof String) {
            final String str = (String) obj;
            if ("true".equalsIgnoreCase(str)) {
                return Boolean.TRUE;
            } else if ("false".equalsIgnoreCase(str)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * Integer values pass through, and other Numbers use intValue, so a Double 2.7 gives 2.
     * Strings go through Double.parseDouble and a cast: "3.9" gives 3, "-3.9" gives -3, and
     * out-of-range text clamps to Integer.MAX_VALUE or MIN_VALUE. Unparseable text gives null.
     */
    public static Integer toInt(Object obj) {
        if (obj instanceof Integer)
            return (Integer) obj;
        else if (obj instanceof Number)
            return ((Number) obj).intValue();
        else if (obj instanceof String) {
            try {
                return (int) Double.parseDouble((String) obj);
            } catch (NumberFormatException e) {
            }

        }
        return null;
    }

    /**
     * Uses the same coercion as toInt but at long width. Strings pass through double, so
     * "9007199254740993" becomes 9007199254740992.
     */
    public static Long toLong(Object obj) {
        if (obj instanceof Long)
            return (Long) obj;
        else if (obj instanceof Number)
            return ((Number) obj).longValue();
        else if (obj instanceof String) {
            try {
                return (long) Double.parseDouble((String) obj);
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }

    public JsonMap() {
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean result = toBoolean(values.get(key));
        if (result == null)
            return defaultValue;
        return result.booleanValue();
    }

    public int getInt(String key, int defaultValue) {
        Integer result = toInt(values.get(key));
        if (result == null)
            return defaultValue;
        return result.intValue();
    }

    /**
     * Returns null when the key is missing or its value is not a JsonMap; this getter has no
     * default.
     */
    public JsonMap getMap(String key) {
        JsonMap result = null;
        Object obj = values.get(key);
        if (obj instanceof JsonMap)
            result = (JsonMap) obj;
        return result;
    }

    public long getLong(String key, long defaultValue) {
        Long result = toLong(values.get(key));
        if (result == null)
            return defaultValue;
        return result.longValue();
    }

    /**
     * Non-string values become String.valueOf text, so an Integer 5 gives "5". A stored JSON null
     * is a non-null object, so it gives "null" rather than the default. Only a missing key yields
     * defaultValue.
     */
    public String getString(String key, String defaultValue) {
        Object obj = values.get(key);
        String result = null;
        if (obj instanceof String)
            result = (String) obj;
        else if (obj != null)
            result = String.valueOf(obj);
        if (result == null)
            result = defaultValue;
        return result;
    }

    /**
     * Returns the map's live key set view, so removing a key through it removes that entry from
     * the map.
     */
    public Set<String> keys() {
        return values.keySet();
    }

    public JsonMap putInt(String key, int value) {
        values.put(key, Integer.valueOf(value));
        return this;
    }

    public JsonMap putString(String key, String value) {
        values.put(key, value);
        return this;
    }

    /**
     * A null object leaves the map empty. A JSONException stops the copy, keeping the keys already
     * read.
     */
    public JsonMap(JSONObject object) {
        if (object == null) {
            return;
        }
        try {
            Iterator<String> it = object.keys();
            String k;
            Object v;
            while (it.hasNext()) {
                k = it.next();
                v = object.get(k);
                if (v instanceof JSONObject) {
                    values.put(k, new JsonMap((JSONObject) v));
                } else if (v instanceof JSONArray) {
                    values.put(k, new JsonList((JSONArray) v));
                } else {
                    values.put(k, v);
                }
            }
        } catch (JSONException ex) {

        }
    }
}
