package cn.elvetro.manga.logic;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

/**
 * Fetches the manga and apps related to a manga (func_recom3) for the related-recommend screen.
 */
public class RelatedRecomLoader extends ThreadPoolTask<Void, Void, RelatedResult> {
    private final int mangaId;

    private final int flags;

    private final String param;

    private final RelatedRecomListener listener;

    public RelatedRecomLoader(int mangaId, int flags, String param, RelatedRecomListener listener) {
        this.mangaId = mangaId;
        this.flags = flags;
        this.param = param;
        this.listener = listener;
    }

    public void start(Void... params) {
        executeOnThreadPool(params);
    }

    @Override
    protected RelatedResult doInBackground(Void... params) {
        JSONObject obj;
        try {
            JSONObject req = new JSONObject();
            req.put("f", "func_recom3");
            req.put("mid", mangaId);
            req.put("flags", flags);
            req.put("param", param);
            obj = BukaUtils.parseJsonObject(new MangaApi().postToServer(req.toString()));
        } catch (JSONException e) {
            return null;
        }
        if (obj == null) {
            return null;
        }
        RelatedResult result = new RelatedResult();
        result.code = BukaUtils.optInt(obj, "ret", -1);
        result.mangaData = BukaUtils.optJsonArray(obj, "mangas");
        result.appData = BukaUtils.optJsonArray(obj, "apps");
        return result;
    }

    @Override
    protected void onPostExecute(RelatedResult result) {
        listener.hideLoading();
        listener.onRelatedLoaded(result);
    }

    /**
     * At most max entries of a reply list: AppInfo2 for entries with an "appid", else MangaInfo.
     * Null for a missing list.
     */
    public static ArrayList buildList(Context context, JSONArray data, int max) {
        if (data == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < data.length() && i < max; i++) {
            JSONObject item = BukaUtils.optJsonObjectAt(data, i);
            if (item.has("appid")) {
                AppInfo2 app = new AppInfo2();
                app.appId = BukaUtils.optInt(item, "appid", 0);
                app.name = BukaUtils.optString(item, "name", "");
                app.logoUrl = BukaUtils.optString(item, "logo", "");
                app.downloadUrl = BukaUtils.optString(item, "downurl", "");
                app.bootParam = BukaUtils.optString(item, "bootparam", "");
                app.size = BukaUtils.optInt(item, "size", 0);
                list.add(app);
            } else {
                list.add(MangaInfo.fromJson(item));
            }
        }
        return list;
    }
}
