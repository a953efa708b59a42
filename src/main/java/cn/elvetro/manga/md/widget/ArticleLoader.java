package cn.elvetro.manga.md.widget;

import android.text.TextUtils;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.TopicDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the details of the article an ArticleView shows (func_article_detail); called off the
 * UI thread.
 */
class ArticleLoader {
    private final ArticleView view;

    ArticleLoader(ArticleView view) {
        this.view = view;
    }

    TopicDetail load() {
        MangaApi api = new MangaApi();
        JSONObject object = new JSONObject();
        try {
            object.put("f", "func_article_detail");
            object.put("id", view.articleInfo.id);
            object.put("userkey", UserManager.getInstance().getUser().getUserKey());
        } catch (JSONException e) {
            return null;
        }
        String result = api.postToServer(object.toString());
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            return TopicDetail.parse(new JSONObject(result));
        } catch (JSONException e) {
            return null;
        }
    }
}
