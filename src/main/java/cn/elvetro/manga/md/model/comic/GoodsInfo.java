/*
 * Holds one goods entry from a server response. The JSONObject constructor copies each field from
 * its lowercase key (clsid, goodsid, starttime and so on), using 0 or an empty string when a key
 * is absent. startTime is kept as raw text and is not parsed.
 */
package cn.elvetro.manga.md.model.comic;

import static app.util.BukaUtils.optInt;
import static app.util.BukaUtils.optString;

import org.json.JSONObject;

public class GoodsInfo {
    public int id;
    public int clsId;
    public int goodsId;
    public int status;
    public String name;
    public String logo;
    public String startTime;

    public GoodsInfo() {

    }

    public GoodsInfo(JSONObject jsonObj) {
        id = optInt(jsonObj, "id", 0);
        clsId = optInt(jsonObj, "clsid", 0);
        goodsId = optInt(jsonObj, "goodsid", 0);
        status = optInt(jsonObj, "status", 0);
        name = optString(jsonObj, "name", "");
        logo = optString(jsonObj, "logo", "");
        startTime = optString(jsonObj, "starttime", "");
    }
}
