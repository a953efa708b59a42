package cn.elvetro.manga.logic;

import android.text.TextUtils;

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
