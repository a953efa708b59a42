package cn.elvetro.manga.logic;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import android.text.TextUtils;

import app.util.BukaUtils;

/**
 * One page of a manga search or group listing. items holds the manga (mangas is the same
 * array), exhibitions the promoted ones shown first, recommend asks for the no-result
 * recommendations. parse2 also reads the sort options of a group listing.
 */
public class RequestData_Search implements Serializable {
    public int retCode = -1;
    public String msg = "";
    public MangaInfo[] items = null;
    public MangaInfo[] mangas = null;
    public MangaInfo[] exhibitions = null;
    public boolean hasNext = false;
    public boolean hasMore = false;
    public boolean recommend = false;
    public IdNamePair[] sortOptions = null;
    public int selectedSort = 0;
    public int rememberSort = 0;

    public static RequestData_Search parse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        JSONObject obj = BukaUtils.parseJsonObject(response);
        if (obj == null) {
            return null;
        }
        RequestData_Search data = new RequestData_Search();
        data.retCode = BukaUtils.optInt(obj, "ret", -1);
        data.msg = BukaUtils.optString(obj, "msg", "");
        data.hasNext = BukaUtils.optInt(obj, "hasnext", 0) == 1;
        data.hasMore = data.hasNext;
        data.recommend = BukaUtils.optInt(obj, "recom", 0) == 1;
        data.items = parseMangas(BukaUtils.optJsonArray(obj, "items"));
        data.mangas = data.items;
        data.exhibitions = parseMangas(BukaUtils.optJsonArray(obj, "exhibitions"));
        return data;
    }

    public static RequestData_Search parse2(String response) {
        RequestData_Search data = parse(response);
        if (data == null) {
            return null;
        }
        JSONObject obj = BukaUtils.parseJsonObject(response);
        JSONArray sorts = BukaUtils.optJsonArray(obj, "sorts");
        if (sorts != null) {
            data.sortOptions = new IdNamePair[sorts.length()];
            for (int i = 0; i < sorts.length(); i++) {
                JSONObject sort = BukaUtils.optJsonObjectAt(sorts, i);
                data.sortOptions[i] = new IdNamePair(BukaUtils.optInt(sort, "id", 0), BukaUtils.optString(sort, "name", ""));
            }
        }
        data.selectedSort = BukaUtils.optInt(obj, "selsort", 0);
        data.rememberSort = BukaUtils.optInt(obj, "remsort", 0);
        return data;
    }

    private static MangaInfo[] parseMangas(JSONArray array) {
        if (array == null) {
            return null;
        }
        MangaInfo[] mangas = new MangaInfo[array.length()];
        for (int i = 0; i < mangas.length; i++) {
            mangas[i] = MangaInfo.fromJson(BukaUtils.optJsonObjectAt(array, i));
        }
        return mangas;
    }
}
