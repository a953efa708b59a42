package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.elvetro.manga.download.activity.ActivityAnimatedManga;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.model.comic.Comic;
import cn.elvetro.manga.md.model.comic.SortedComicListResponse;
import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Comics of one category tile, page by page from func_getgroupitems with the tile's func and
 * param, in the chosen sort. The host hears of every page through OnPageLoadListener, which
 * gives it the sort options of the first page.
 */
public class FragmentCategoryDetail extends FragmentBaseItemGrid {

    public interface OnPageLoadListener {
        void onPageLoaded(FragmentCategoryDetail fragment, int offset, SortedComicListResponse response);
    }

    private int func;
    private String param = "";
    private int supportSort;
    private boolean needRankIndex;
    private int sortId;
    private int refer;
    private String referParam = "";

    private OnPageLoadListener pageListener;
    private List<Comic> comics = new ArrayList<>();

    public static FragmentCategoryDetail newInstance(int func, String param, int supportSort, boolean needRankIndex,
                                                     int sortId, int refer, String referParam) {
        Bundle args = new Bundle();
        args.putInt("func", func);
        args.putString("param", param);
        args.putInt("support_sort", supportSort);
        args.putBoolean("need_rank_index", needRankIndex);
        args.putInt("sort", sortId);
        args.putInt("refer", refer);
        args.putString("refer_param", referParam);
        args.putBoolean("swipe_to_refresh", false);
        args.putInt("loading_type", 2);
        args.putBoolean("show_error_box", true);
        FragmentCategoryDetail fragment = new FragmentCategoryDetail();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPageLoadListener) {
            pageListener = (OnPageLoadListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            func = args.getInt("func", 0);
            param = args.getString("param", "");
            supportSort = args.getInt("support_sort", 0);
            needRankIndex = args.getBoolean("need_rank_index", false);
            sortId = args.getInt("sort", 0);
            refer = args.getInt("refer", 0);
            referParam = args.getString("refer_param", "");
        }
    }

    @Override
    protected ValueHolder fetchPage(final int start) {
        final SortedComicListResponse response = new MangaApi().getGroupItems(func, param, start, 36, supportSort, sortId);
        final Activity activity = getActivity();
        if (activity == null) {
            return new ValueHolder();
        }
        if (pageListener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pageListener.onPageLoaded(FragmentCategoryDetail.this, start, response);
                }
            });
        }
        ValueHolder result = new ValueHolder();
        if (response != null && response.retCode == 0) {
            result.index = 0;
            result.checked = response.hasNext;
            List<GridItem> items = new ArrayList<>();
            if (response.items != null) {
                for (Comic comic : response.items) {
                    // Comics already shown are skipped, so grid positions stay in step with comics.
                    boolean shown = false;
                    for (Comic c : comics) {
                        if (c.id == comic.id) {
                            shown = true;
                            break;
                        }
                    }
                    if (shown) {
                        continue;
                    }
                    comics.add(comic);
                    // Comic type 0 opens the comic, type 1 the animation.
                    int itemType = comic.type == 0 ? 1 : comic.type == 1 ? 2 : 0;
                    String name = comic.name;
                    if (needRankIndex) {
                        name = comics.size() + ". " + name;
                    }
                    if (comic.finished) {
                        name = String.format(activity.getString(R.string.detailFinishedTitle), name);
                    }
                    String lastUpdate = "";
                    if (!TextUtils.isEmpty(comic.lastUpdate)) {
                        lastUpdate = String.format(activity.getString(R.string.historyUpDate), comic.lastUpdate);
                    }
                    items.add(new GridItem(itemType, comic.id, comic.cover, name, comic.author, lastUpdate, false));
                }
            }
            result.value = items;
            result.state = items.size();
        }
        return result;
    }

    @Override
    public void onItemClick(int position, GridItem item) {
        Comic comic = comics.get(position);
        switch (item.itemId) {
            case 1:
                ActivityMangaDetail.start(getActivity(), comic.id, refer, referParam);
                break;
            case 2:
                ActivityAnimatedManga.start2(getActivity(), comic.id, refer, referParam);
                break;
        }
    }
}
