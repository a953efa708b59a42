/*
 * Part of the stand-in for the app's servers: small helpers for building and reading org.json values.
 */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Js {
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v instanceof Collection ? a((Collection<?>) v) : v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONArray a(Collection<?> c) {
        JSONArray a = new JSONArray();
        for (Object v : c) {
            a.put(v);
        }
        return a;
    }

    static JSONObject ok() {
        return o("ret", 0, "msg", "");
    }

    static JSONObject err(int ret, String msg) {
        return o("ret", ret, "msg", msg);
    }

    /** One page of a list: start and count taken from the request. */
    static <T> List<T> page(List<T> all, JSONObject q, int defCount) {
        int start = Math.max(0, q.optInt("start", q.optInt("from", 0)));
        int count = q.optInt("count", defCount);
        if (count <= 0) {
            count = defCount;
        }
        return all.subList(Math.min(start, all.size()), Math.min(all.size(), start + count));
    }

    static int hasNext(List<?> all, JSONObject q, int defCount) {
        int start = Math.max(0, q.optInt("start", q.optInt("from", 0)));
        int count = q.optInt("count", defCount);
        return start + (count <= 0 ? defCount : count) < all.size() ? 1 : 0;
    }

    static JSONObject read(File f) {
        try {
            return new JSONObject(new String(StubServer.readFile(f), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalArgumentException(f + ": " + e.getMessage());
        }
    }

    static JSONArray readArray(File f) {
        try {
            return new JSONArray(new String(StubServer.readFile(f), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalArgumentException(f + ": " + e.getMessage());
        }
    }

    static JSONObject at(JSONArray a, int i) {
        return a.optJSONObject(i);
    }

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static String time(long ms) {
        return new SimpleDateFormat(TIME).format(new Date(ms));
    }

    static long parseTime(String s) {
        try {
            return new SimpleDateFormat(TIME).parse(s).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /** Short relative text such as "3分钟前", as the lists show it. */
    static String ago(long ms) {
        long m = (System.currentTimeMillis() - ms) / 60000;
        if (m < 1) {
            return "刚刚";
        } else if (m < 60) {
            return m + "分钟前";
        } else if (m < 24 * 60) {
            return (m / 60) + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }
}
