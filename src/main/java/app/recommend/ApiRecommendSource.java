/*
 * Serves the home recommendation feed in pages built from a personal list of manga ids. fillCache
 * posts the user's guide gender, age and recent history ids to a recommendation endpoint and keeps
 * the returned spans. load then sends up to 20 span ids per page to the main request URL. It
 * tracks a position persisted in AppPrefs and wraps it to 0 once the list is used up. When no
 * spans are held, or the paged request fails, load falls back to a request built from batch
 * number, gender and age, and a first-page result goes to the shared CachedRecommendSource.
 */
package app.recommend;

import android.content.Context;
import android.text.TextUtils;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.AdRecordStore;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.TestModeConfig;
import cn.elvetro.manga.md.model.discover.feed.FeedItem;
import cn.elvetro.manga.md.model.discover.feed.FeedResponse;
import cn.elvetro.manga.md.model.discover.feed.Span;
import cn.elvetro.manga.md.model.discover.feed.SpanListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRecommendSource implements RecommendSource {

    private Context context;
    /**
     * Index into cachedItems of the next id to send. It is restored from preferences in the
     * constructor and written back by savePosition after every change.
     */
    private int position = 0;
    /**
     * Spans from the recommendation endpoint. start is sent as a manga id and end is copied onto
     * matching feed items as their priority.
     */
    private List<Span> cachedItems = new ArrayList<>();
    /**
     * Shared with the caller; first-page responses from both request paths are written here.
     */
    private CachedRecommendSource cache;

    public ApiRecommendSource(Context context, CachedRecommendSource cache) {
        this.context = context;
        this.cache = cache;
        position = AppPrefs.getInstance().getMainRecommendLastPosition(context);
    }

    /**
     * Appends spans only when the reply has ret 0 and at least one span. On any failure
     * cachedItems is left as it was, and an empty list makes load use its fallback request.
     */
    private void fillCache() {
        int sex = AppPrefs.getInstance().getUserGuideGender(context);
        String yearString = AppPrefs.getInstance().getUserGuideAge(context);
        // A missing or non-numeric age leaves year at 0 in the request.
        int year = 0;
        try {
            year = Integer.valueOf(yearString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        MangaHistoryDao historyDao = new MangaHistoryDao();
        historyDao.open(context);

        // Up to 10 ids from history; they go in the "mids" array of the request.
        int[] mangaIds = historyDao.getRecentMangaIds(10);
        MangaApi mangaApi = new MangaApi();
        SpanListResponse response = null;
        try {
            JSONArray jsonMangaIds = new JSONArray();
            for (int mangaId : mangaIds) {
                jsonMangaIds.put(mangaId);
            }
            JSONObject requestJson = new JSONObject();
            requestJson.put("f", "get_recom");
            requestJson.put("sex", sex);
            requestJson.put("year", year);
            requestJson.put("mids", jsonMangaIds);

            String[] serverList = PathConfig.serverHosts;
            String requestUrl = "https://recommend.example/entry.php";
            String requestString = mangaApi.postWithAuth(requestUrl, requestJson.toString(), null, null);

            if (!requestString.equals("") && !TextUtils.isEmpty(requestString)) {
                JSONObject jsonObject = BukaUtils.parseJsonObject(requestString);
                if (jsonObject != null) {
                    response = new SpanListResponse();
                    response.retCode = BukaUtils.optInt(jsonObject, "ret", -1);
                    response.msg = BukaUtils.optString(jsonObject, "msg", "");
                    JSONArray jsonSpans = BukaUtils.optJsonArray(jsonObject, "mids");
                    if (jsonSpans != null) {
                        // Each entry must be an array of at least two values. Other entries stay
                        // null in spans, and an unreadable start or end becomes 0.
                        response.spans = new Span[jsonSpans.length()];
                        for (int i = 0; i < response.spans.length; i++) {
                            Span span = null;
                            JSONArray jsonSpan = null;
                            try {
                                jsonSpan = jsonSpans.getJSONArray(i);
                            } catch (JSONException e) {
                                // ignore
                            }
                            if (jsonSpan != null && jsonSpan.length() >= 2) {
                                span = new Span();
                                int start = 0;
                                try {
                                    start = jsonSpan.getInt(0);
                                } catch (JSONException e) {
                                    // ignore
                                }
                                span.start = start;
                                int end = 0;
                                try {
                                    end = jsonSpan.getInt(1);
                                } catch (JSONException e) {
                                    // ignore
                                }
                                span.end = end;
                            }
                            response.spans[i] = span;
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        if (response != null && response.retCode == 0 && response.spans != null && response.spans.length > 0) {
            Collections.addAll(cachedItems, response.spans);
            // A position saved against an earlier, longer list can run past this one, so it
            // restarts at 0. For example, a saved 35 with 30 spans becomes 0.
            if (position >= response.spans.length) {
                position = 0;
                savePosition();
            }
        }
    }

    private void savePosition() {
        AppPrefs.getInstance()
            .getPrefsEditor(context).putInt("main_recommend_last_position", position)
            .apply();
    }

    @Override
    public FeedResponse load(int position, boolean isRefresh) {
        TestModeConfig testModeConfig = TestModeConfig.instance;
        FeedResponse response = null;
        // A refresh drops the position and spans and fetches again; otherwise spans are fetched
        // only when none are held.
        if (isRefresh) {
            this.position = 0;
            savePosition();
            cachedItems.clear();
            fillCache();
        } else if (cachedItems.isEmpty()) {
            fillCache();
        }
        if (cachedItems.isEmpty()) {
            response = null;
        } else {
            // Sends at most 20 ids starting at the position. With 45 spans and position 40,
            // itemCount is 5.
            int itemCount = cachedItems.size() - this.position;
            if (itemCount > 20) {
                itemCount = 20;
            }

            int[] mangaIds = new int[itemCount];
            for (int i = 0; i < mangaIds.length; i++) {
                mangaIds[i] = cachedItems.get(this.position + i).start;
            }

            MangaApi mangaApi = new MangaApi();
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("f", "func_recomhome_v4");
                // Here position is the method parameter, not the field. The page number comes from
                // the caller, while this.position chooses which ids are sent.
                requestJson.put("page", position + 1);
                JSONArray jsonMangaIds = new JSONArray();
                for (int mangaId : mangaIds) {
                    jsonMangaIds.put(mangaId);
                }
                requestJson.put("mids", jsonMangaIds);

                String requestString = mangaApi.postWithAuth(
                    testModeConfig.isTestMode() ? PathConfig.getTestRequestUrl() : PathConfig.getRequestUrl(),
                    requestJson.toString(),
                    null,
                    new AdRecordStore().getStatsJson(0)
                );
                if (!requestString.equals("")) {
                    response = FeedResponse.parseResponse(requestString);
                }
            } catch (JSONException e) {
            }

            if (response != null && response.retCode == 0) {
                // The position advances only on ret 0, so a failed page is sent again with the
                // same ids next time.
                this.position += itemCount;
                savePosition();
                response.hasNext = true;
                if (response.items != null) {
                    for (FeedItem item : response.items) {
                        item.weight = 1;
                        // For type 5 items, priority is the end of the first span whose start
                        // equals the first card's media id, or 0 if none matches.
                        if (item.type == 5 && item.cards != null && item.cards.length > 0) {
                            int mangaId = item.cards[0].mediaId;
                            if (mangaId > 0) {
                                int priority = 0;
                                for (Span span : cachedItems) {
                                    if (span.start == mangaId) {
                                        priority = span.end;
                                        break;
                                    }
                                }
                                item.priority = priority;
                            }
                        }
                    }
                }
                // Once every span has been sent the cycle restarts. For example, 40 + 5 reaching
                // 45 spans resets position to 0 and clears the list, so the next load calls
                // fillCache.
                if (this.position >= cachedItems.size()) {
                    this.position = 0;
                    savePosition();
                    cachedItems.clear();
                }
                // Only the first page, parameter 0, is cached.
                if (position == 0) {
                    cache.save(response);
                }
            }
        }

        // Taken when no spans were held or the span-based request gave no usable reply.
        if (response == null) {
            int batchNum = AppPrefs.getInstance().getMainUserRecommendPage(context);
            int userGender = AppPrefs.getInstance().getUserGuideGender(context);
            String userYear = AppPrefs.getInstance().getUserGuideAge(context);
            MangaApi mangaApi = new MangaApi();
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("f", "func_recomhome_v4");
                requestJson.put("page", position + 1);
                requestJson.put("batch_num", batchNum);
                requestJson.put("user_gender", userGender);
                requestJson.put("user_age", userYear);
                String requestString = mangaApi.postWithAuth(
                    testModeConfig.isTestMode() ? PathConfig.getTestRequestUrl() : PathConfig.getRequestUrl(),
                    requestJson.toString(),
                    null,
                    new AdRecordStore().getStatsJson(0)
                );
                if (!requestString.equals("")) {
                    response = FeedResponse.parseResponse(requestString);
                }
            } catch (JSONException e) {
            }
            if (position == 0) {
                // save skips null or non-zero responses, so a failed fallback leaves the earlier
                // cache in place.
                cache.save(response);
            }
        }
        return response;
    }
}
