/*
 * Shows a paged grid of manga related to one tag and opens the matching detail screen when a cell
 * is tapped. Each page is requested from MangaTagLogic and turned into GridItem cells, skipping
 * ids already loaded. The manga themselves go into a list that click handling indexes by position.
 * The raw page result is also passed to the host activity when it implements TagMangaLoadListener,
 * which onAttach detects. newInstance packs the tag and referral values into the arguments, which
 * onCreate reads back.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.elvetro.manga.logic.MangaTagLogic;
import cn.elvetro.manga.download.activity.ActivityAnimatedManga;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.model.related.RelatedMangaItem;
import cn.elvetro.manga.md.model.related.TagMangaItem;
import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentRelatedTagManga extends FragmentBaseItemGrid {
    //定义一个Tag标签来获取关联漫画
    private String tag;

    /**
     * refer and referParam come from the arguments and are only passed on to the detail screens
     * opened from a click.
     */
    private int refer = 0;
    private String referParam = "";
    private TagMangaLoadListener tagListener;
    /**
     * Every manga shown so far, in the order added; fetchPage appends only ids not already here,
     * and onItemClick looks up entries here by grid position.
     */
    private List<TagMangaItem> items = new ArrayList<TagMangaItem>();

    public interface TagMangaLoadListener {
        public void onTagMangaLoaded(FragmentRelatedTagManga fragment, int pageIndex, RelatedMangaItem result);
    }

    public static FragmentRelatedTagManga newInstance(String tag, int refer, String referParam) {
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putInt("refer", refer);
        args.putString("refer_param", referParam);
        //设置不上提刷新
        args.putBoolean("swipe_to_refresh", false);
        args.putInt("loading_type", 2);
        args.putBoolean("show_error_box", true);
        FragmentRelatedTagManga fragment = new FragmentRelatedTagManga();
        fragment.setArguments(args);
        return fragment;
    }

    // 查看漫画详情
    private void openMangaDetail(int mangaId) {
        ActivityMangaDetail.start(getActivity(), mangaId, refer, referParam);
    }

    // 查看动画详情
    private void openAnimatedManga(int mangaId) {
        ActivityAnimatedManga.start2(getActivity(), mangaId, refer, referParam);
    }

    //数据项的点击事件，跳转到详情页面
    @Override
    public void onItemClick(int view, final GridItem item) {
        // The position is used as an index into items, so grid positions must follow the order
        // fetchPage appended them; itemId, set from the manga type in fetchPage, picks the screen,
        // and any other value opens nothing.
        TagMangaItem mangaItem = items.get(view);
        switch (item.itemId) {
            case 1:
                openMangaDetail(mangaItem.id);
                break;
            case 2:
                openAnimatedManga(mangaItem.id);
                break;
            default:
                break;
        }
    }

    //执行数据加载api
    @Override
    protected ValueHolder fetchPage(final int page) {
        // Requests the given page with 36 per page before checking the activity, so the request
        // runs even if the fragment is detached, and a null activity then yields an empty holder.
        final RelatedMangaItem mangaItem = new MangaTagLogic().getTagMangaList(tag, page, 36);
        final Activity activity = getActivity();
        if (activity == null) {
            return new ValueHolder();
        }
        // The listener gets the raw result, even a null or failed one, posted to the UI thread
        // through runOnUiThread.
        if (tagListener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tagListener.onTagMangaLoaded(FragmentRelatedTagManga.this, page, mangaItem);
                }
            });
        }
        ValueHolder result = new ValueHolder();
        // Only a non-null response with ret 0 fills the holder: checked carries hasMore and state
        // the count of new cells; otherwise the holder stays as constructed.
        if (mangaItem != null && mangaItem.ret == 0) {
            result.index = 0;
            result.checked = mangaItem.hasMore;
            List<GridItem> _items = new ArrayList<GridItem>();
            if (mangaItem.items != null && mangaItem.items.length > 0) {
                for (TagMangaItem item : mangaItem.items) {
                    //往items中添加漫画，跳过已存在的
                    boolean addItem = true;
                    // Each incoming item is checked against all loaded ids; a page of 36 where 2
                    // ids were already loaded adds 34 cells, so state becomes 34.
                    if (!items.isEmpty()) {
                        for (TagMangaItem i : items) {
                            if (i.id == item.id) {
                                addItem = false;
                                break;
                            }
                        }
                    }
                    if (addItem) {
                        items.add(item);
                        //当item的type为1,则该item属于动画类型
                        int type = 0;
                        // Maps the server type to the itemId that onItemClick reads: 1 becomes 2
                        // (animated), 0 becomes 1 (manga detail), anything else 0, which opens
                        // nothing.
                        if (item.type == 1) {
                            type = 2;
                        } else if (item.type == 0) {
                            type = 1;
                        }

                        //对于已完结的漫画，用已完结的格式处理标题
                        String subTitle = item.name;
                        if (item.finished) {
                            subTitle = String.format(activity.getString(R.string.detailFinishedTitle), subTitle);
                        }
                        //更新日期的处理
                        String update_text = "";
                        if (!TextUtils.isEmpty(item.lastUpdate)) {
                            update_text = String.format(activity.getString(R.string.historyUpDate), item.lastUpdate);
                        }
                        _items.add(new GridItem(type, item.id, item.logo, subTitle, item.brief, update_text, false));
                    }
                }
            }
            result.value = _items;
            result.state = _items.size();
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the host activity implements TagMangaLoadListener;
        // otherwise page results are not reported.
        if (activity instanceof TagMangaLoadListener) {
            tagListener = (TagMangaLoadListener)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments fall back to an empty tag, refer 0 and an empty referParam.
            tag = args.getString("tag", "");
            refer = args.getInt("refer", 0);
            referParam = args.getString("refer_param", "");
        }
    }
}
