/*
 * Request record holding a path, a URL-encoded query string, a type and a formatted timestamp. The
 * list constructor builds the query, the other constructor restores a stored record with its code,
 * and parseParams splits the query back into pairs.
 */
package cn.elvetro.manga.logic;

import android.text.TextUtils;

import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QueryParams {
    public String path;
    public String query; // 请求参数
    public int type; // 类型
    public String timestamp; // 时间
    public int code;

    /**
     * Shared by all instances; the pattern gives local time down to the second.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public QueryParams(String path, List<NamedValue> params, int type) {
        this.path = path;
        StringBuilder paramString = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (NamedValue param : params) {
                // Adds & before every pair except the first. Names go in as they are; values are
                // URL-encoded, and a null value becomes an empty one. For example, [a=1, b="x y",
                // c=null] becomes a=1&b=x+y&c=.
                if (!paramString.toString().equals("")) {
                    paramString.append("&");
                }
                paramString.append(String.format("%s=%s", param.getName(), param.getValue() == null ? "" : URLEncoder.encode(param.getValue())));
            }
        }
        this.query = paramString.toString();
        this.type = type;
        this.timestamp = dateFormat.format(new Date());
        // Only the other constructor takes a code; records built here get -1.
        this.code = -1;
    }

    public QueryParams(int code, String path, String query, int type, String timestamp) {
        this.code = code;
        this.path = path;
        this.query = query;
        this.type = type;
        this.timestamp = timestamp;
    }

    public List<NamedValue> parseParams() {
        List<NamedValue> kvs = new ArrayList<>();
        if (!TextUtils.isEmpty(query)) {
            String[] params = query.split("&");
            for (String param : params) {
                // Values stay URL-encoded, and a pair needs text after its =. "a=1&c=" yields only
                // (a, 1), because split drops the trailing empty part, and "a=b=c" keeps (a, b).
                String[] KVs = param.split("=");
                if (KVs.length >= 2) {
                    kvs.add(new KeyValuePair(KVs[0], KVs[1]));
                }
            }
        }
        return kvs;
    }
}
