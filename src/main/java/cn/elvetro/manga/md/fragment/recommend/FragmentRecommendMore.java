/*
 * Loads one section of extra recommendations page by page and turns the returned cards into list
 * tiles. fetchPage posts a JSON request with the section id and a 1-based page number through
 * MangaApi, parses the reply into a FeedPageResponse and wraps it in a ValueHolder. onDataLoaded
 * then appends tiles to the inherited items list and refreshes the adapter. The section and refer
 * values are read from the fragment arguments in onCreate, so sectionId stays 0 until then. Item
 * clicks send a stat event, and reported items open the comic with the stored refer values.
 */
package cn.elvetro.manga.md.fragment.recommend;

import android.os.Bundle;
import android.text.TextUtils;

import app.stat.event.MainRecommendEvent;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.model.discover.feed.FeedCard;
import cn.elvetro.manga.md.model.discover.feed.FeedPageResponse;
import cn.elvetro.manga.md.model.discover.feed.Tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多推荐
 */
public class FragmentRecommendMore extends FragmentRecommendBase {
    public static final String TAG = FragmentRecommendMore.class.getSimpleName();

    /**
     * Card ids already turned into single-list tiles, so a card repeated on a later page is
     * skipped; only the batchNum 4 layout uses it, and it is emptied on redraw.
     */
    private Set<Integer> addedIds = new HashSet<Integer>();
    private int referFrom;
    private String referParam;
    private int sectionId;

    /**
     * 根据类型和数量在给定数组里塞数据
     *
     * @param dst        目标数组
     * @param left       输入数据（处理后清空）
     * @param spaceCount 单块占位数，1，2，3
     */
    private void flushGroup(List<FeedCard> dst, List<FeedCard> left, int spaceCount) {
        // Only whole rows are kept. With 2 per row, 5 cards give the range 0..4, so 4 are added
        // and the fifth is lost; with 3 per row, 7 cards give 6. A lone type-2 card, or up to two
        // type-3 cards, adds nothing, and any spaceCount other than 1, 2 or 3 (such as the initial
        // 0) adds nothing either.
        if (!left.isEmpty()) {
            switch (spaceCount) {
                case 1: {
                    dst.addAll(left);
                    break;
                }
                case 2: {
                    int tmpc = left.size();
                    if (tmpc > 1) {
                        dst.addAll(Arrays
                                .asList(Arrays.copyOfRange(left.toArray(new FeedCard[tmpc]), 0, tmpc / 2 * 2)));
                    }
                    break;
                }
                case 3: {
                    int tmpc = left.size();
                    if (tmpc > 2) {
                        dst.addAll(Arrays
                                .asList(Arrays.copyOfRange(left.toArray(new FeedCard[tmpc]), 0, tmpc / 3 * 3)));
                    }
                    break;
                }
            }

            // The run is cleared even when nothing was kept, so the caller can collect the next
            // run into the same list.
            left.clear();
        }
    }

    // 数据已返回
    @Override
    protected void onDataLoaded(ValueHolder vr, boolean redraw) {
        // A page counts only when its ret code, carried in index, is 0 and a response is present;
        // loading is set true after such a page and false otherwise.
        if (vr != null && vr.index == 0 && vr.value != null) {
            // On redraw the old tiles and the seen ids are dropped before the new page is added.
            if (redraw) {
                items.clear();
                addedIds.clear();
            }
            FeedPageResponse resp = (FeedPageResponse) vr.value;
            FeedCard[] cards = ((FeedPageResponse) vr.value).cards;
            if (cards != null && cards.length > 0) {
                // The response id field, stored in total by fetchPage, is given to every tile of
                // this page as its job id.
                int jobId = resp.total;
                int len = cards.length;
                // The response type field, stored in batchNum, picks the layout: 4 makes one tile
                // of id 8 per new card, 3 groups cards by type, and any other value adds no tiles.
                if (resp.batchNum == 4) {
                    // 单一列表
                    for (int i = 0; i < len; i++) {
                        if (!addedIds.contains(resp.cards[i].id)) {
                            addedIds.add(resp.cards[i].id);
                            items.add(new Tile(8, 0, resp.cards[i], jobId));
                        }
                    }
                } else if (resp.batchNum == 3) {
                    ArrayList<FeedCard> tmplist = new ArrayList<>(3);
                    ArrayList<FeedCard> itlist = new ArrayList<>();
                    int lastType = 0;
                    // Consecutive cards of one type form a run, and a change of type flushes the
                    // previous run trimmed to whole rows. For types 2,2,2,3 the first flush sees
                    // an empty run, the switch to 3 flushes three type-2 cards and keeps two, and
                    // the final flush keeps nothing of the lone type-3 card.
                    for (FeedCard card : resp.cards) {
                        if (card.type != lastType) {
                            flushGroup(itlist, tmplist, lastType);
                        }
                        tmplist.add(card);
                        lastType = card.type;
                    }
                    // Flushes the last run, which the loop leaves pending.
                    flushGroup(itlist, tmplist, lastType);
                    if (itlist.size() > 0) {
                        lastType = 0;
                        int groupId = 0;
                        // groupId is the index of a card inside its run of equal type, so types
                        // 2,2,3,3,3 give 0,1,0,1,2; two runs of one type left adjacent after a
                        // fully trimmed run share one count.
                        for (int i = 0; i < itlist.size(); i++) {
                            FeedCard card = itlist.get(i);
                            if (lastType == card.type) {
                                groupId++;
                            } else {
                                groupId = 0;
                            }
                            // Card types map to tile ids 1 to 6, 2 to 10 and 3 to 5; flushGroup
                            // keeps no cards of other types, so every card here matches one case.
                            switch (card.type) {
                                case 1: {
                                    items.add(new Tile(6, 0, card, jobId, groupId));
                                    break;
                                }
                                case 2: {
                                    items.add(new Tile(10, 0, card, jobId, groupId));
                                    break;
                                }
                                case 3: {
                                    items.add(new Tile(5, 0, card, jobId, groupId));
                                    break;
                                }
                            }
                            lastType = card.type;
                        }
                    }
                }
            }
            loading = true;
        } else {
            loading = false;
        }

        // Runs on success and on failure alike.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ValueHolder fetchPage(int page) {
        // The page number is sent plus one, so page 0 is requested as page 1.
        int sectId = sectionId;
        MangaApi api = new MangaApi();

        String str;
        try {
            JSONObject req = new JSONObject();
            req.put("f", "func_recomhome_v3");
            req.put("sid", sectId);
            req.put("page", page + 1);
            str = req.toString();
        } catch (JSONException e) {
            // A request that cannot be built yields null, as do an empty reply and a parse error
            // below.
            return null;
        }

        FeedPageResponse resp = null;
        String respJson = api.postToServer(str);
        if (!TextUtils.isEmpty(respJson) && !respJson.equals("")) {
            resp = new FeedPageResponse();
            try {
                JSONObject jsObj = new JSONObject(respJson);
                // Reply fields map as ret to retCode (default -1), msg to msg, hasnext equal to 1
                // to hasNext, id to total and type to batchNum.
                resp.retCode = BukaUtils.optInt(jsObj, "ret", -1);
                resp.msg = BukaUtils.optString(jsObj, "msg", "");
                resp.hasNext = BukaUtils.optInt(jsObj, "hasnext", 0) == 1;
                resp.total = BukaUtils.optInt(jsObj, "id", 0);
                resp.batchNum = BukaUtils.optInt(jsObj, "type", 0);
                BukaUtils.optString(jsObj, "title", "");
                JSONArray jsonArray = BukaUtils.optJsonArray(jsObj, "items");
                // Without an items array cards is not set here, and onDataLoaded adds nothing for
                // a null or empty cards array.
                if (jsonArray != null) {
                    final int length = jsonArray.length();
                    resp.cards = new FeedCard[length];
                    for (int i = 0; i < length; i++) {
                        FeedCard feedCard = FeedCard.fromJson(jsonArray.getJSONObject(i));
                        resp.cards[i] = feedCard;
                    }
                }
            } catch (JSONException e) {
                // One malformed item discards the whole page.
                resp = null;
            }
        }
        if (resp != null) {
            ValueHolder holder = new ValueHolder<FeedPageResponse>();
            // index carries the ret code that onDataLoaded compares with 0, and checked carries
            // whether another page exists.
            holder.index = resp.retCode;
            holder.checked = resp.hasNext;
            holder.state = 1;
            holder.value = resp;
            return holder;
        }
        return null;
    }

    @Override
    protected void onItemClicked(int tileId, int comicId, int cardId, int cardType) {
        // Clicks only send a MainRecommendEvent here, passing the tile, comic, card id and card
        // type through unchanged.
        new MainRecommendEvent(tileId, comicId, cardId, cardType, 2).send();
    }

    @Override
    protected void onItemReported(int comicId, String iconUrl, String iconName, int forwardType, int cardId, int cardType) {
        // Opens the comic with the refer values read from the arguments in onCreate.
        RecordManager.openWithReferBundle(getActivity(), comicId, iconUrl, referFrom, referParam, iconName, forwardType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys fall back to 0, 0 and an empty string; with no arguments at all the
            // fields keep their defaults, leaving referParam null.
            sectionId = args.getInt("sid", 0);
            referFrom = args.getInt("refer", 0);
            referParam = args.getString("refer_param", "");
        }
    }
}
