/*
 * Shows the series a user has contributed, three to a row, with the same merging, row binding and
 * click handling as the collection tab. requestData builds the JSON request itself, naming the
 * contributes function with the uid, a start offset and a count of 20. It posts the request and
 * parses a non-empty reply into a RequestData_Search, which onDataLoaded reads from searchResult.
 * There is no isShow or ownership check; only a uid of 0 skips the request.
 */
package cn.elvetro.manga.md.fragment;

import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.RequestData_Search;
import cn.elvetro.manga.md.model.MangaItem;
import cn.elvetro.manga.md.widget.UserCenterSeriesView;
import app.support2.ScreenUtil;
import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FragmentUserCenterDeliver extends FragmentUserCenterBase {
    private RequestData_Search searchResult;
    private List<MangaItem> items = new ArrayList();

    public FragmentUserCenterDeliver() {
    }

    /**
     * p is the flat item index that onBindItem builds as row*3+slot.
     */
    static void openItem(FragmentUserCenterDeliver fragment, int p) {
        MangaItem item = fragment.items.get(p);
        BukaUtils.openMangaDetailByType(fragment.getActivity(), item.getType(), item.getMid(), ReaderConstants.REFER_USER_CENTER, (String)null);
    }

    @Override
    protected int getHeaderCount() {
        return 0;
    }

    @Override
    protected void onDataLoaded(LoadResult result, boolean isOnRefresh) {
        if (result != null && result.status == 0) {
            // As in the collection tab, a refresh replaces the list and series are deduplicated
            // by mid.
            if (isOnRefresh) {
                this.items.clear();
            }
            for (MangaInfo info : this.searchResult.items) {
                MangaItem item = new MangaItem(info.mid, info.logo, info.name, info.author, String.valueOf(info.status), info.type);
                Iterator<MangaItem> it = this.items.iterator();

                int found;
                while (true) {
                    if (!it.hasNext()) {
                        found = 0;
                        break;
                    }

                    if (it.next().getMid() == item.getMid()) {
                        found = 1;
                        break;
                    }
                }

                if (found == 0) {
                    this.items.add(item);
                }
            }
        }

        super.onDataLoaded(result, isOnRefresh);
    }

    @Override
    protected LoadResult requestData(boolean isOnRefresh) {
        LoadResult loadResult = new LoadResult();
        MangaApi api = new MangaApi();
        int uid = this.uid;
        // Refresh starts at 0; otherwise start is the count of unique items held, e.g. 20 after
        // one full page.
        int start = isOnRefresh ? 0 : this.items.size();
        RequestData_Search result = null;
        // A uid of 0 sends nothing and ends with status -1.
        if (uid != 0) {
            JSONObject request = new JSONObject();
            try {
                request.put("f", "func_user_contributes");
                request.put("uid", uid);
                request.put("start", start);
                request.put("count", 20);
            } catch (Exception e) {
                request = null;
            }

            if (request != null) {
                String response = api.postToServer(request.toString());
                // A null or empty reply is not parsed, so result stays null and status becomes -1.
                if (response != null && !"".equals(response)) {
                    result = RequestData_Search.parse(response);
                }
            }
        }

        // onDataLoaded reads this only for status 0, which is set only when result is non-null.
        this.searchResult = result;
        if (result != null) {
            loadResult.status = 0;
            loadResult.hasMore = result.hasNext;
        } else {
            loadResult.status = -1;
        }

        return loadResult;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, final int p) {
        FragmentUserCenterDeliver.SeriesHolder sh = (FragmentUserCenterDeliver.SeriesHolder)holder;
        // Slots past the end are cleared with null, e.g. slots 1 and 2 of the last row when there
        // are 7 items.
        for(int i = 0; i < 3; ++i) {
            final int index = p * 3 + i;
            if (index >= this.items.size()) {
                sh.seriesView.setItem(i, (MangaItem)null, true, true);
            } else {
                if (this.scrolling) {
                    // The third argument is false here, where the collection tab passes true; the
                    // fourth is false only while scrolling.
                    sh.seriesView.setItem(i, this.items.get(index), false, false);
                } else {
                    sh.seriesView.setItem(i, this.items.get(index), false, true);
                }

                sh.seriesView.setOnItemClickListener(i, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentUserCenterDeliver.openItem(FragmentUserCenterDeliver.this, index);
                    }
                });
            }
        }

        // The first row gets 21dp of top padding; other rows reset it to 0 because row views are
        // recycled.
        if (p == 0) {
            sh.seriesView.setPadding(0, ScreenUtil.dpToPx(21.0F, this.getActivity()), 0, 0);
        } else {
            sh.seriesView.setPadding(0, 0, 0, 0);
        }

    }

    // Each row shows three items.
    @Override
    protected int getDataCount() {
        int length = this.items.size();
        if (length == 0) {
            return length;
        } else {
            // Ceiling of size/3: 4 items give (4-1)/3+1 = 2 rows.
            return (length - 1) / 3 + 1;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        UserCenterSeriesView seriesView = new UserCenterSeriesView(this.getActivity(), (AttributeSet)null);
        return new FragmentUserCenterDeliver.SeriesHolder(seriesView);
    }

    @Override
    protected void getItemOffsets(Rect outRect, int p) {
        // Spacing goes only above row 0.
        if (p == 0) {
            outRect.set(0, this.spacing, 0, 0);
        }

    }

    @Override
    protected void onScrollIdle() {
        // Once scrolling stops, each visible series row is asked to refresh its images.
        for(int i = 0; i < this.recyclerView.getChildCount(); ++i) {
            View child = this.recyclerView.getChildAt(i);
            if (child instanceof UserCenterSeriesView) {
                ((UserCenterSeriesView)child).refreshImages();
            }
        }

    }

    public class SeriesHolder extends RecyclerView.ViewHolder {
        private UserCenterSeriesView seriesView;

        public SeriesHolder(View itemView) {
            super(itemView);
            this.seriesView = (UserCenterSeriesView)itemView;
        }
    }
}
