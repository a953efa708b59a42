package cn.elvetro.manga.logic;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

/**
 * Loads a manga's detail (func_getdetail) for the detail page: the copy kept in the manga's cache
 * folder is shown first, then the server's reply, which replaces the copy.
 */
public class DetailLoader extends ThreadPoolTask<Void, MangaDetail, MangaDetail> {
    private final int mangaId;

    private final DetailLoadListener listener;

    public DetailLoader(int mangaId, DetailLoadListener listener) {
        this.mangaId = mangaId;
        this.listener = listener;
    }

    public void start(Void... params) {
        executeOnThreadPool(params);
    }

    private static String cacheFile(int mangaId) {
        return PathConfig.getCacheSubDir(mangaId) + "detail.json";
    }

    static MangaDetail parse(String text) {
        JSONObject obj = BukaUtils.parseJsonObject(text);
        if (obj == null) {
            return null;
        }
        MangaDetail detail = new MangaDetail();
        detail.retCode = BukaUtils.optInt(obj, "ret", -1);
        detail.msg = BukaUtils.optString(obj, "msg", "");
        detail.title = BukaUtils.optString(obj, "name", "");
        detail.author = BukaUtils.optString(obj, "author", "");
        detail.name = detail.title;
        detail.displayName = detail.title;
        detail.intro = BukaUtils.optString(obj, "intro", "");
        detail.logoUrl = BukaUtils.optString(obj, "logo", "");
        detail.logoDir = BukaUtils.optString(obj, "logodir", "");
        detail.popularity = BukaUtils.optString(obj, "popular", "");
        detail.status = BukaUtils.optInt(obj, "finish", 0);
        detail.score = BukaUtils.optInt(obj, "rate", 0);
        detail.scoreCount = BukaUtils.optInt(obj, "ratecount", 0);
        detail.updateText = BukaUtils.optString(obj, "lastup", "");
        detail.extraInfo = BukaUtils.optString(obj, "extrainfo", "");
        detail.lastUpCid = BukaUtils.optInt(obj, "lastupcid", 0);
        detail.lastUpTimeEx = BukaUtils.optString(obj, "lastuptimeex", "");
        detail.recomModeSet = BukaUtils.optInt(obj, "recomodeset", -1);
        detail.message = BukaUtils.optString(obj, "message", "");
        detail.chapterNotice = BukaUtils.optString(obj, "chapternotice", "");
        detail.commentClosed = BukaUtils.optInt(obj, "commentclosed", 0) != 0;
        detail.commentTips = BukaUtils.optString(obj, "commenttips", "");
        detail.shareUrl = BukaUtils.optString(obj, "shareurl", "");
        detail.shareDetailUrl = BukaUtils.optString(obj, "detail_shareurl", "");
        detail.recomCtrlType = BukaUtils.optInt(obj, "recomctrltype", 0);
        detail.recomCtrlParam = BukaUtils.optString(obj, "recomctrlparam", "");
        detail.recomWords = BukaUtils.optString(obj, "recomwords", "");
        detail.recomEnter = BukaUtils.optString(obj, "recomenter", "");
        detail.recomDelay = BukaUtils.optInt(obj, "recomdelay", 0);
        JSONObject tagObj = BukaUtils.optJsonObject(obj, "tags");
        JSONArray tags = tagObj == null ? null : tagObj.optJSONArray("items");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                detail.tags += (i > 0 ? " " : "") + tags.optString(i);
            }
        }
        JSONArray links = obj.optJSONArray("links");
        if (links != null) {
            detail.chapters = new ChapterData[links.length()];
            for (int i = 0; i < links.length(); i++) {
                JSONObject link = links.optJSONObject(i);
                ChapterData chapter = new ChapterData();
                chapter.id = BukaUtils.optInt(link, "cid", 0);
                chapter.number = BukaUtils.optInt(link, "idx", 0);
                chapter.type = BukaUtils.optInt(link, "type", 0);
                chapter.title = BukaUtils.optString(link, "title", "");
                chapter.quality = BukaUtils.optInt(link, "ressupport", 0);
                chapter.price = BukaUtils.optInt(link, "price", 0);
                chapter.ticketPrice = BukaUtils.optInt(link, "reduced_price", 0);
                detail.chapters[i] = chapter;
            }
        }
        JSONArray footer = obj.optJSONArray("footer");
        if (footer != null) {
            detail.footerItems = new String[footer.length()];
            for (int i = 0; i < footer.length(); i++) {
                detail.footerItems[i] = footer.optString(i);
            }
        }
        JSONArray paid = obj.optJSONArray("paid_chapters");
        if (paid != null) {
            for (int i = 0; i < paid.length(); i++) {
                detail.paidChapterIds.add(paid.optInt(i));
            }
        }
        return detail;
    }

    static String request(int mangaId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_getdetail");
            obj.put("mid", mangaId);
            return new MangaApi().postToServer(obj.toString());
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    protected MangaDetail doInBackground(Void... params) {
        String cached = FileUtil.readTextFromPath(cacheFile(mangaId));
        if (!TextUtils.isEmpty(cached)) {
            publishProgress(parse(cached));
        }
        String reply = request(mangaId);
        MangaDetail detail = parse(reply);
        if (detail != null && detail.retCode == 0) {
            FileUtil.writeFile(cacheFile(mangaId), reply);
        }
        return detail;
    }

    @Override
    protected void onProgressUpdate(MangaDetail... values) {
        listener.onDetailCached(values[0], false);
    }

    @Override
    protected void onPostExecute(MangaDetail detail) {
        listener.onDetailLoaded(detail, false);
    }

    /**
     * Asks the server for the manga's newest chapters, on a worker thread; true when the request
     * was made.
     */
    public static boolean loadNewChapters(final int mangaId, MangaDetail detail, boolean showToast) {
        if (detail == null) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                String reply = request(mangaId);
                if (parse(reply) != null) {
                    FileUtil.writeFile(cacheFile(mangaId), reply);
                }
            }
        }.start();
        return true;
    }
}
