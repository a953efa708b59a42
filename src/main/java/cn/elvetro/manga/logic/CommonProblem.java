package cn.elvetro.manga.logic;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.BukaUtils;

/**
 * An entry of the help pages: type 1 opens its url, type 2 lists its children. serialized is
 * the entry's own JSON, detail the same, to be handed to the next screen and parsed there again.
 */
public class CommonProblem {
    public String title = "";
    public int type = 0;
    public String url = "";
    public CommonProblem[] children = new CommonProblem[0];
    public String serialized = "";
    public String detail = "";

    public static CommonProblem parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return fromJson(BukaUtils.parseJsonObject(json));
    }

    static CommonProblem fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        CommonProblem problem = new CommonProblem();
        problem.title = BukaUtils.optString(obj, "title", "");
        problem.type = BukaUtils.optInt(obj, "type", 0);
        problem.url = BukaUtils.optString(obj, "url", "");
        problem.serialized = obj.toString();
        problem.detail = problem.serialized;
        JSONArray items = BukaUtils.optJsonArray(obj, "items");
        if (items != null) {
            problem.children = new CommonProblem[items.length()];
            for (int i = 0; i < items.length(); i++) {
                problem.children[i] = fromJson(BukaUtils.optJsonObjectAt(items, i));
            }
        }
        return problem;
    }
}
