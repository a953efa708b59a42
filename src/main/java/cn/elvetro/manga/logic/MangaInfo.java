package cn.elvetro.manga.logic;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.BukaUtils;

/**
 * One manga of a list (search, category, recommend group). The screens name the same values in
 * several ways, so fromJson fills each of them.
 */
public class MangaInfo implements Serializable {
    public int mid = 0;
    public int id = 0;
    public int mangaId = 0;
    public String name = "";
    public String title = "";
    public String subtitle = "";
    public String author = "";
    public String logo = "";
    public String logoPath = "";
    public String logoUrl = "";
    public String iconUrl = "";
    public String cover = "";
    public int rate = 0;
    public int rating = 0;
    public int status = 0;
    public int type = 0;
    public int source = 0;
    public int finish = 0;
    public int finishState = 0;
    public String lastUpdate = "";
    public String latestChapter = "";
    public String updateText = "";
    public int lastChapterId = 0;

    public static MangaInfo fromJson(JSONObject json) {
        MangaInfo info = new MangaInfo();
        info.mid = BukaUtils.optInt(json, "mid", 0);
        info.id = info.mid;
        info.mangaId = info.mid;
        info.name = BukaUtils.optString(json, "name", "");
        info.title = info.name;
        info.subtitle = BukaUtils.optString(json, "intro", "");
        info.author = BukaUtils.optString(json, "author", "");
        info.logo = BukaUtils.optString(json, "logo", "");
        info.logoPath = info.logo;
        info.logoUrl = info.logo;
        info.iconUrl = info.logo;
        info.cover = BukaUtils.optString(json, "cover", info.logo);
        info.rate = BukaUtils.optInt(json, "rate", 0);
        info.rating = info.rate;
        info.status = BukaUtils.optInt(json, "status", 0);
        info.type = BukaUtils.optInt(json, "type", 0);
        info.source = BukaUtils.optInt(json, "source", 0);
        info.finish = BukaUtils.optInt(json, "finish", 0);
        info.finishState = info.finish;
        info.lastUpdate = BukaUtils.optString(json, "lastup", "");
        info.latestChapter = info.lastUpdate;
        info.updateText = info.lastUpdate;
        info.lastChapterId = BukaUtils.optInt(json, "lastupcid", 0);
        return info;
    }
}
