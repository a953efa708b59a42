/*
 * Loads the home feed with one "func_recomhome_v3" request per page. The request carries the page
 * number (position + 1), the stored batch number and the user's guide gender and age. It uses
 * postToServer, unlike the signed posts of the v4 source. isRefresh is not read. A first-page
 * result is handed to the shared CachedRecommendSource, whose save keeps only a non-null response
 * with ret 0 and raw JSON.
 */
package app.recommend;

import android.content.Context;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.md.model.discover.feed.FeedResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRecommendV3Source implements RecommendSource {

    private Context context;
    private CachedRecommendSource cache;

    public ApiRecommendV3Source(Context context, CachedRecommendSource cache) {
        this.context = context;
        this.cache = cache;
    }

    @Override
    public FeedResponse load(int position, boolean isRefresh) {
        FeedResponse response = null;
        int batchNum = AppPrefs.getInstance().getMainUserRecommendPage(context);
        int userGender = AppPrefs.getInstance().getUserGuideGender(context);
        String userYear = AppPrefs.getInstance().getUserGuideAge(context);
        MangaApi mangaApi = new MangaApi();
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("f", "func_recomhome_v3");
            requestJson.put("page", position + 1);
            requestJson.put("batch_num", batchNum);
            requestJson.put("user_gender", userGender);
            requestJson.put("user_age", userYear);

            String requestString = mangaApi.postToServer(requestJson.toString());
            // An empty reply leaves response null, which is what load returns.
            if (!requestString.equals("")) {
                response = FeedResponse.parseResponse(requestString);
            }
        } catch (JSONException e) {
        }
        if (position == 0) {
            cache.save(response);
        }
        return response;
    }
}
