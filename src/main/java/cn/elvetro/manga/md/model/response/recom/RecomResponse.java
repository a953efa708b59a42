package cn.elvetro.manga.md.model.response.recom;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.support2.FileUtil;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.RecomItem;

/**
 * The recommendation page reply. code is its "ret" (0 for success) and cacheContent the reply
 * text, which is what the cache file keeps.
 */
public class RecomResponse {
    public int code = -1;
    public String cacheContent;
    public RecomItem[] topItems;
    public RecomItem[] categoryItems;
    public RecomRowData[] rows;
    public RecomSection[] sections;
    public RecomMangaSection[] mangaSections;
    public RecomFooter footer;

    /**
     * Returns null when the text is not a JSON object.
     */
    public static RecomResponse parse(String text) {
        JSONObject json = BukaUtils.parseJsonObject(text);
        if (json == null) {
            return null;
        }
        RecomResponse response = new RecomResponse();
        response.cacheContent = text;
        response.code = BukaUtils.optInt(json, "ret", -1);
        response.topItems = parseItems(BukaUtils.optJsonArray(json, "top"));
        response.categoryItems = parseItems(BukaUtils.optJsonArray(json, "category"));

        JSONArray array = BukaUtils.optJsonArray(json, "rows");
        int count = array == null ? 0 : array.length();
        response.rows = new RecomRowData[count];
        for (int i = 0; i < count; i++) {
            JSONObject item = BukaUtils.optJsonObjectAt(array, i);
            RecomRowData row = new RecomRowData();
            row.type = BukaUtils.optInt(item, "type", 0);
            row.items = parseItems(BukaUtils.optJsonArray(item, "items"));
            response.rows[i] = row;
        }

        array = BukaUtils.optJsonArray(json, "sections");
        count = array == null ? 0 : array.length();
        response.sections = new RecomSection[count];
        for (int i = 0; i < count; i++) {
            JSONObject item = BukaUtils.optJsonObjectAt(array, i);
            RecomSection section = new RecomSection();
            section.title = BukaUtils.optString(item, "title", "");
            section.subtitle = BukaUtils.optString(item, "subtitle", "");
            section.groupType = BukaUtils.optInt(item, "grouptype", 0);
            section.link = BukaUtils.optString(item, "link", "");
            section.items = parseItems(BukaUtils.optJsonArray(item, "items"));
            response.sections[i] = section;
        }

        array = BukaUtils.optJsonArray(json, "mangasections");
        count = array == null ? 0 : array.length();
        response.mangaSections = new RecomMangaSection[count];
        for (int i = 0; i < count; i++) {
            JSONObject item = BukaUtils.optJsonObjectAt(array, i);
            RecomMangaSection section = new RecomMangaSection();
            section.title = BukaUtils.optString(item, "title", "");
            section.subtitle = BukaUtils.optString(item, "subtitle", "");
            section.groupType = BukaUtils.optInt(item, "grouptype", 0);
            section.link = BukaUtils.optString(item, "link", "");
            JSONArray mangas = BukaUtils.optJsonArray(item, "mangas");
            int mangaCount = mangas == null ? 0 : mangas.length();
            section.mangas = new MangaInfo[mangaCount];
            for (int j = 0; j < mangaCount; j++) {
                section.mangas[j] = MangaInfo.fromJson(BukaUtils.optJsonObjectAt(mangas, j));
            }
            response.mangaSections[i] = section;
        }

        JSONObject footer = BukaUtils.optJsonObject(json, "footer");
        if (footer != null) {
            response.footer = new RecomFooter();
            JSONObject share = BukaUtils.optJsonObject(footer, "share");
            if (share != null) {
                response.footer.share = new RecomFooter.Share();
                response.footer.share.title = BukaUtils.optString(share, "title", "");
                response.footer.share.type = BukaUtils.optString(share, "sharetitle", "");
                response.footer.share.id = BukaUtils.optString(share, "link", "");
                response.footer.share.url = BukaUtils.optString(share, "text", "");
                response.footer.share.imageUrl = BukaUtils.optString(share, "image", "");
            }
            response.footer.notice = parseLink(BukaUtils.optJsonObject(footer, "notice"));
            response.footer.partner = parseLink(BukaUtils.optJsonObject(footer, "partner"));
            response.footer.like = parseLink(BukaUtils.optJsonObject(footer, "like"));
        }
        return response;
    }

    /**
     * Reads a reply kept by an earlier load; null when the file is missing or empty.
     */
    public static RecomResponse fromFile(String path) {
        String text = FileUtil.readTextFromPath(path);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return parse(text);
    }

    private static RecomFooter.Link parseLink(JSONObject json) {
        if (json == null) {
            return null;
        }
        RecomFooter.Link link = new RecomFooter.Link();
        link.title = BukaUtils.optString(json, "title", "");
        link.type = BukaUtils.optInt(json, "type", 0);
        link.id = BukaUtils.optString(json, "id", "");
        return link;
    }

    private static RecomItem[] parseItems(JSONArray array) {
        int count = array == null ? 0 : array.length();
        RecomItem[] items = new RecomItem[count];
        for (int i = 0; i < count; i++) {
            JSONObject json = BukaUtils.optJsonObjectAt(array, i);
            RecomItem item = new RecomItem();
            item.type = BukaUtils.optInt(json, "type", 0);
            item.id = BukaUtils.optString(json, "id", "");
            item.extra = BukaUtils.optInt(json, "extra", 0);
            item.title = BukaUtils.optString(json, "title", "");
            item.cover = BukaUtils.optString(json, "cover", "");
            item.imageWidth = BukaUtils.optInt(json, "width", 0);
            item.imageHeight = BukaUtils.optInt(json, "height", 0);
            items[i] = item;
        }
        return items;
    }
}
