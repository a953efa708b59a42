/*
 * Shows a user's favorited series as a grid, three to a row. requestData fetches a page of 20,
 * starting at 0 on refresh and otherwise at the current item count, and keeps the raw response in
 * searchResult. onDataLoaded then turns that response into MangaItem entries, so the two must run
 * in that order for each load. Loading is refused when isShow is false and the logged-in uid
 * differs from the target uid. Tapping a filled slot opens that series' detail page.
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
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.MangaItem;
import cn.elvetro.manga.md.widget.UserCenterSeriesView;
import app.support2.ScreenUtil;
import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentUserCenterCollection extends FragmentUserCenterBase {
    private RequestData_Search searchResult;
    private List<MangaItem> items = new ArrayList();

    public FragmentUserCenterCollection() {
    }

    /**
     * p is a flat index into items, not an adapter row; onBindItem passes row*3+slot.
     */
    static void openItem(FragmentUserCenterCollection fragment, int p) {
        MangaItem item = fragment.items.get(p);
        BukaUtils.openMangaDetailByType(fragment.getActivity(), item.getType(), item.getMid(), ReaderConstants.REFER_USER_CENTER, (String)null);
    }

    @Override
    protected int getHeaderCount() {
        return 0;
    }

    @Override
    protected void onDataLoaded(FragmentBaseRecycler.LoadResult result, boolean isOnRefresh) {
        // searchResult is read only when status is 0, and requestData sets 0 only after a non-null
        // response.
        if (result != null && result.status == 0) {
            // A refresh replaces the list; series already present by mid are skipped, so
            // overlapping pages never add duplicates.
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
    protected FragmentBaseRecycler.LoadResult requestData(boolean isOnRefresh) {
        FragmentBaseRecycler.LoadResult loadResult;
        // A blocked page returns status -1 without any request and leaves searchResult as it was.
        if (!this.isShow && UserManager.getInstance().getUser().getUid() != this.uid) {
            loadResult = new FragmentBaseRecycler.LoadResult();
            loadResult.status = -1;
            return loadResult;
        } else {
            loadResult = new FragmentBaseRecycler.LoadResult();
            MangaApi api = new MangaApi();
            // The offset counts the unique items held, so after 40 distinct series the next page
            // starts at 40.
            RequestData_Search result = api.getUserFavorList(this.uid, isOnRefresh ? 0 : this.items.size(), 20);
            this.searchResult = result;
            if (result != null) {
                loadResult.status = 0;
                loadResult.hasMore = this.searchResult.hasNext;
            } else {
                loadResult.status = -1;
            }

            return loadResult;
        }
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, final int p) {
        FragmentUserCenterCollection.SeriesHolder sh = (FragmentUserCenterCollection.SeriesHolder)holder;
        // Row p covers items p*3 to p*3+2; with 7 items, row 2 puts item 6 in slot 0 and clears
        // slots 1 and 2 with null.
        for(int i = 0; i < 3; ++i) {
            final int index = p * 3 + i;
            if (index >= this.items.size()) {
                sh.seriesView.setItem(i, (MangaItem)null, true, true);
            } else {
                // While the list scrolls, the last argument is false; onScrollIdle later calls
                // refreshImages on every visible row.
                if (this.scrolling) {
                    sh.seriesView.setItem(i, this.items.get(index), true, false);
                } else {
                    sh.seriesView.setItem(i, this.items.get(index), true, true);
                }

                // index is captured per slot, so each click opens the item bound to that slot.
                sh.seriesView.setOnItemClickListener(i, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentUserCenterCollection.openItem(FragmentUserCenterCollection.this, index);
                    }
                });
            }
        }

        // Only the first row gets 21dp of top padding; other rows reset it to 0 because row views
        // are recycled.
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
            // Rounds up: 7 items give (7-1)/3+1 = 3 rows, and 6 items give 2.
            return (length - 1) / 3 + 1;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        UserCenterSeriesView seriesView = new UserCenterSeriesView(this.getActivity(), (AttributeSet)null);
        return new FragmentUserCenterCollection.SeriesHolder(seriesView);
    }

    @Override
    protected void getItemOffsets(Rect outRect, int p) {
        // Only row 0 gets the spacing gap, the same value isListAtTop compares the first child's
        // top against.
        if (p == 0) {
            outRect.set(0, this.spacing, 0, 0);
        }

    }

    @Override
    protected void onScrollIdle() {
        for(int i = 0; i < this.recyclerView.getChildCount(); ++i) {
            View child = this.recyclerView.getChildAt(i);
            if (child instanceof UserCenterSeriesView) {
                ((UserCenterSeriesView)child).refreshImages();
            }
        }

    }

    @Override
    protected String getEmptyText() {
        String text;
        // Three cases: hidden and viewed by its own logged-in owner, hidden and viewed by anyone
        // else, or shown, which uses the base text.
        if (!this.isShow) {
            if (UserManager.getInstance().isLoginValid() && UserManager.getInstance().getUser().getUid() == this.uid) {
                text = this.getResources().getString(2131689935);
            } else {
                text = this.getResources().getString(2131691151);
            }
        } else {
            text = this.getResources().getString(2131691150);
        }

        return text;
    }

    public class SeriesHolder extends RecyclerView.ViewHolder {
        private UserCenterSeriesView seriesView;

        public SeriesHolder(View itemView) {
            super(itemView);
            this.seriesView = (UserCenterSeriesView)itemView;
        }
    }
}
