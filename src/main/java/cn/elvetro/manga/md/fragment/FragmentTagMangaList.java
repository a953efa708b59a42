/*
 * Lists the comics for one tag as grid pages of 36 and opens a detail screen when one is tapped.
 * fetchPage posts the tag query and parses the reply. It drops comics whose id is already in items
 * and turns the rest into GridItems whose itemId comes from the comic type. items grows in step
 * with the grid, so onItemClick looks up the comic by grid position and uses the GridItem's itemId
 * to choose which activity to start. The tag and the refer values come from the fragment arguments
 * in onCreate.
 */
package cn.elvetro.manga.md.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.download.activity.ActivityAnimatedManga;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.model.comic.Comic;
import cn.elvetro.manga.md.model.comic.SortedComicListResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTagMangaList extends FragmentBaseItemGrid {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Not used by this class except to pass it, together with referParam, to the activity that
     * onItemClick starts.
     */
    private int refer = DEFAULT_VALUE;
    private String referParam = "";

    private String tag;

    /**
     * Every comic accepted so far, in the order added; onItemClick indexes it by grid position.
     */
    private List<Comic> items = new ArrayList<>();

    @Override
    protected ValueHolder fetchPage(int start) {
        MangaApi api = new MangaApi();
        String tag = this.tag;
        SortedComicListResponse response = null;
        try {
            JSONObject object = new JSONObject();
            object.put("f", "func_manga_tag");
            object.put("act", "get_items");
            object.put("tag", tag);
            object.put("start", start);
            object.put("count", 36);
            String resp = api.postToServer(object.toString());
            // An empty reply leaves response null, so the result is an empty ValueHolder.
            if (!resp.equals("")) {
                response = SortedComicListResponse.parse(resp);
            }
        } catch (JSONException e) {
        }
        ValueHolder result = new ValueHolder();
        // Only a reply with retCode 0 fills the result; otherwise the default ValueHolder fields
        // are returned.
        if (null != response && response.retCode == 0) {
            result.index = 0;
            // checked carries the server's hasNext flag.
            result.checked = response.hasNext;
            List<GridItem> items = new ArrayList<>();
            Comic[] list = response.items;
            if (null != list && list.length > 0) {
                for (Comic item : list) {
                    boolean canAdd = true;
                    if (!this.items.isEmpty()) {
                        for (Comic i : this.items) {
                            if (i.id == item.id) {
                                canAdd = false;
                                break;
                            }
                        }
                    }
                    if (canAdd) {
                        // Added before the type check, so a comic whose type is neither 0 nor 1 is
                        // still kept with itemId 0, which onItemClick ignores.
                        this.items.add(item);
                        // comic type 0 becomes grid item type 1, type 1 becomes grid item type 2
                        int itemId = 0;
                        if (item.type == 0) {
                            itemId = 1;
                        } else if (item.type == 1) {
                            itemId = 2;
                        }
                        String name = item.name;
                        // The name of a finished comic is wrapped in a format string resource.
                        if (item.finished) {
                            name = String.format(getActivity().getString(2131689964), name);
                        }
                        String lastUpdate = "";
                        // With no last-update text the line stays empty rather than showing the
                        // format with nothing in it.
                        if (!TextUtils.isEmpty(item.lastUpdate)) {
                            lastUpdate = String.format(getActivity().getString(2131690267),
                                    item.lastUpdate);
                        }
                        GridItem gridItem = new GridItem(itemId, item.id, item.cover, name, item.author, lastUpdate, false);
                        items.add(gridItem);
                    }
                }
            }
            result.value = items;
            // Counts only the new grid items. Example: 36 comics returned with 4 already present
            // gives 32.
            result.state = items.size();
        }
        return result;
    }

    @Override
    public void onItemClick(int position, GridItem item) {
        // Looked up by grid position before the switch, so items must line up with the grid even
        // for ignored item types.
        Comic comic = items.get(position);
        switch (item.itemId) {
            case 1: {
                ActivityMangaDetail.start(getActivity(), comic.id, refer, referParam);
            }
            break;
            case 2: {
                ActivityAnimatedManga.start2(getActivity(), comic.id, refer, referParam);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            // Missing keys fall back to an empty tag, refer 0 and an empty refer parameter.
            tag = args.getString("tag", "");
            refer = args.getInt("refer", DEFAULT_VALUE);
            referParam = args.getString("refer_param", "");
        }
    }
}
