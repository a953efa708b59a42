/*
 * Fetches a user's favorites page by page for a grid and opens the tapped comic. fetchPage posts a
 * JSON request for up to 36 entries from a start offset and parses the reply by hand into a
 * ComicListResponse. It converts each comic not seen before into a GridItem and appends it to
 * favorites, so that list grows across pages. onCreate reads uid, the refer code and its parameter
 * from the arguments; a uid of 0 means no request is sent. onItemClick picks the screen to open
 * from the item id set during conversion.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.download.activity.ActivityAnimatedManga;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.model.comic.Comic;
import cn.elvetro.manga.md.model.comic.ComicListResponse;
import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUserCollection extends FragmentBaseItemGrid {
    public static final int DEFAULT_REFER = 0;

    private int uid;
    private int refer;
    private String referParam;
    /**
     * Every unique comic loaded so far, in load order; onItemClick indexes it by grid position.
     */
    private List<Comic> favorites;

    public FragmentUserCollection() {
        this.uid = 0;
        this.refer = DEFAULT_REFER;
        this.referParam = "";
        this.favorites = new ArrayList();
    }

    @Override
    protected ValueHolder<List<GridItem>> fetchPage(int start) {
        List<GridItem> gridItems = null;
        MangaApi api = new MangaApi();
        ComicListResponse r = null;
        if (this.uid != 0) {
            JSONObject j = new JSONObject();

            try {
                j.put("f", "func_userfavorlistr");
                j.put("uid", this.uid);
                j.put("start", start);
                j.put("count", 36);
            } catch (Exception e) {
                j = null;
            }

            if (j != null) {
                String s = api.postToServer(j.toString());
                // An empty reply skips parsing, so r stays null and the returned holder carries no
                // value.
                if (s != null && !"".equals(s) && !TextUtils.isEmpty(s)) {
                    ComicListResponse parsed = new ComicListResponse();
                    try {
                        JSONObject json = new JSONObject(s);
                        parsed.retCode = BukaUtils.optInt(json, "ret", -1);
                        parsed.msg = BukaUtils.optString(json, "msg", "");
                        // hasnext counts as true only when it equals 1.
                        parsed.hasNext = BukaUtils.optInt(json, "hasnext", 0) == 1;
                        JSONArray array = BukaUtils.optJsonArray(json, "items");
                        if (array != null) {
                            int length = array.length();
                            parsed.comics = new Comic[length];
                            for (int k = 0; k < length; k++) {
                                JSONObject comicJson = array.getJSONObject(k);
                                parsed.comics[k] = new Comic(comicJson);
                            }
                        }
                        r = parsed;
                    } catch (JSONException e) {
                        // An unparsable response leaves the result empty.
                    }
                }
            }
        }

        ValueHolder<List<GridItem>> ret = new ValueHolder();
        Activity activity = this.getActivity();
        // Without an activity the holder is returned empty, because titles and descriptions are
        // built from its string resources.
        if (activity == null) {
            return ret;
        }
        if (r != null && r.retCode == 0) {
            // checked carries hasNext, and state later carries the number of items added.
            ret.index = 0;
            ret.checked = r.hasNext;
            gridItems = new ArrayList();
            if (r.comics != null && r.comics.length > 0) {
                for (Comic comic : r.comics) {
                    boolean isNew = true;
                    if (!this.favorites.isEmpty()) {
                        for (Comic existing : this.favorites) {
                            // Deduplicates by comic id against everything loaded so far; repeats
                            // are left out of this page's result.
                            if (existing.id == comic.id) {
                                isNew = false;
                                break;
                            }
                        }
                    }

                    if (isNew) {
                        this.favorites.add(comic);
                        int id = 0;
                        // Type maps to item id: type 1 to 2, type 0 to 1, type 2 to 4; any other
                        // type keeps 0, which onItemClick does nothing for.
                        if (comic.type == 1) {
                            id = 2;
                        } else if (comic.type == 0) {
                            id = 1;
                        } else if (comic.type == 2) {
                            id = 4;
                        }

                        String title = comic.name;
                        // A finished comic's name is wrapped in a format string resource; the last
                        // update, when present, fills a second one.
                        if (comic.finished) {
                            title = String.format(activity.getString(2131689964), new Object[]{title});
                        }

                        String desc;
                        if (!TextUtils.isEmpty(comic.lastUpdate)) {
                            desc = String.format(activity.getString(2131690267), new Object[]{comic.lastUpdate});
                        } else {
                            desc = "";
                        }

                        GridItem item = new GridItem(id, comic.id, comic.cover, title, comic.author, desc, false);
                        gridItems.add(item);
                    }
                }
            }

            ret.value = gridItems;
            // state is the count of new items; 36 returned with 4 already known gives 32.
            ret.state = gridItems.size();
        }

        return ret;
    }

    @Override
    public void onItemClick(int p, GridItem item) {
        // favorites grows in step with the returned grid items, one entry per added item, so p
        // selects the matching comic.
        Comic comic = this.favorites.get(p);
        switch(item.itemId) {
            // Ids 1 and 4 open the regular detail screen and id 2 opens the animated one.
            case 1:
            case 4:
                ActivityMangaDetail.start(this.getActivity(), comic.id, this.refer, this.referParam);
                break;
            case 2:
                ActivityAnimatedManga.start2(this.getActivity(), comic.id, this.refer, this.referParam);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Missing keys fall back to uid 0, DEFAULT_REFER and an empty refer parameter, the
            // same values the constructor sets.
            this.uid = bundle.getInt("uid", 0);
            this.refer = bundle.getInt("refer", DEFAULT_REFER);
            this.referParam = bundle.getString("refer_param", "");
        }

    }
}
