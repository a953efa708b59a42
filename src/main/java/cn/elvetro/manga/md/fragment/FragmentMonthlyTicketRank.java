/*
 * Shows a ranked list of comics in a RecyclerView, filled page by page through fetchPage and
 * onDataLoaded, which append each page's comics to items. The adapter folds the first three comics
 * into one top row, a TopThreeHolder made of three TopItemHolder cells. Every later comic gets its
 * own LandscapeHolder row, so after row 0 the row index and the item index differ by two. Each
 * cell stores its item index as a view tag, and a click on it opens that comic's detail screen
 * through openMangaDetail. layoutManager and adapter are created in onViewCreated, so methods that
 * use them need the view to exist.
 */
package cn.elvetro.manga.md.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.model.comic.Comic;
import cn.elvetro.manga.md.model.comic.SortedComicListResponse;

import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FragmentMonthlyTicketRank extends FragmentRecyclerView {
    public static final String TAG = FragmentMonthlyTicketRank.class.getSimpleName();

    private LinearLayoutManager layoutManager;
    /**
     * Comics in the order received; index i is shown with rank i + 1 in landscape rows.
     */
    private List<Comic> items = new ArrayList<>();
    private RankAdapter adapter;
    /**
     * func and param are read from the fragment arguments in onCreate and sent unchanged with
     * every page request.
     */
    public int func;
    public String param;

    /**
     * index is an item index taken from a clicked cell's tag, not a row position.
     */
    static void openMangaDetail(FragmentMonthlyTicketRank fragment, int index) {
        Comic r = fragment.items.get(index);
        ActivityMangaDetail.start(fragment.getContext(), r.id, 54, null);
    }

    private class RankAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            int count = items.size();
            if (count == 0)
                return 0;

            // Row 0 holds up to three items, and each further item adds one row. For example, 2
            // items give 1 row, and 10 items give 10 - 3 + 1 = 8 rows.
            return (count <= 3) ? 1 : (count - 3 + 1);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View v = LayoutInflater.from(getContext()).inflate(2131493212, parent, false);
                return new TopThreeHolder(v);
            } else if (viewType == 2) {
                View v = LayoutInflater.from(getContext()).inflate(2131493211, parent, false);
                return new LandscapeHolder(v);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 is always the top-three row; every other row shows a single landscape item.
            return position == 0 ? 1 : 2;
        }

        /**
         * Both holder types extend RankViewHolder, so binding goes to their own bind with the row
         * position.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((RankViewHolder) holder).bind(position);
        }
    }

    //前三名中一项的数据
    class TopItemHolder {
        public @BindView(2131296978)
        ViewGroup layout;
        public @BindView(R.id.mangaCover)
        SimpleDraweeView cover;
        public @BindView(R.id.name)
        TextView name;
        public @BindView(R.id.lastUpdate)
        TextView lastUpdate;

        public TopItemHolder(View v) {
            ButterKnife.bind(this, v);
        }

        @OnClick({2131296978})
        public void onMangaClick(ViewGroup layout) {
            Object tag = layout.getTag();
            if (tag != null) {
                openMangaDetail(FragmentMonthlyTicketRank.this, (int) tag);
            }
        }
    }

    class RankViewHolder extends RecyclerView.ViewHolder {
        public RankViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The default does nothing; each row type overrides it to map its row position onto items.
         */
        public void bind(int pos) {

        }
    }

    //前三名，第二名显示在左边
    class TopThreeHolder extends RankViewHolder {
        private List<TopItemHolder> holders = new ArrayList<>();

        public TopThreeHolder(View v) {
            super(v);

            for (int i = 0; i < 3; i++) {
                // Expects the inflated row to be a ViewGroup whose first three children are the
                // three cells.
                holders.add(new TopItemHolder(((ViewGroup) v).getChildAt(i)));
            }
        }

        @Override
        public void bind(int pos) {
            int[] idx = new int[3];
            // Cell i shows item idx[i]: the first child gets item 1, the middle child item 0 and
            // the last child item 2, so first place sits between second and third.
            idx[0] = 1;
            idx[1] = 0;
            idx[2] = 2;

            for (int i = 0; i < idx.length; i++) {
                int index = idx[i];
                TopItemHolder holder = holders.get(i);

                // With fewer than three items, the missing cells become invisible and untagged.
                // This keeps the row's spacing, and clicks on those cells do nothing because
                // onMangaClick ignores a null tag.
                if (index < items.size()) {
                    Comic r = items.get(index);

                    holder.layout.setVisibility(View.VISIBLE);
                    holder.layout.setTag(index);
                    holder.cover.setImageURI(r.cover);
                    holder.name.setText(r.name);
                    holder.lastUpdate.setText(getString(2131690267, r.lastUpdate));
                } else {
                    holder.layout.setVisibility(View.INVISIBLE);
                    holder.layout.setTag(null);
                }
            }
        }
    }

    //第三名之后的数据
    class LandscapeHolder extends RankViewHolder {
        public @BindView(2131296978)
        ViewGroup layout;
        public @BindView(R.id.mangaCover)
        SimpleDraweeView cover;
        public @BindView(R.id.name)
        TextView name;
        public @BindView(R.id.mangaAuthor)
        TextView author;
        public @BindView(R.id.lastUpdate)
        TextView lastUpdate;
        public @BindView(R.id.collectedTag)
        TextView rank;

        public LandscapeHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @Override
        public void bind(int pos) {
            // Landscape rows start at position 1, so row 1 maps to item 3 and row 5 maps to item
            // 7.
            int itemPos = pos + 3 - 1;

            Comic r = items.get(itemPos);
            layout.setTag(itemPos);
            cover.setImageURI(r.cover);
            name.setText(r.name);
            author.setText(r.author);
            lastUpdate.setText(getString(2131690267, r.lastUpdate));
            // The shown rank is the one-based item index padded to two digits: item 3 shows "04"
            // and item 11 shows "12".
            rank.setText(String.format(Locale.getDefault(), "%02d", itemPos + 1));
        }

        @OnClick({2131296978})
        public void onMangaClick(ViewGroup layout) {
            Object tag = layout.getTag();
            if (tag != null) {
                openMangaDetail(FragmentMonthlyTicketRank.this, (int) tag);
            }
        }
    }

    @Override
    protected int getPreloadThreshold() {
        // Needs layoutManager, which exists only after onViewCreated.
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onDataLoaded(ValueHolder vh, boolean refresh) {
        // A missing holder or a nonzero return code leaves items and the list untouched.
        if (vh == null || vh.index != 0)
            return;

        // A refresh replaces the list; otherwise the page is appended after the items already
        // held.
        if (refresh)
            items.clear();

        if (vh.value != null) {
            Comic[] comics = (Comic[]) vh.value;
            Collections.addAll(items, comics);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected ValueHolder fetchPage(int start) {
        MangaApi hr = new MangaApi();
        // Requests 20 comics beginning at start for the func and param read from the arguments.
        SortedComicListResponse resp = hr.getGroupItems(func, param, start, 20, 0, 0);
        if (resp == null)
            return null;

        ValueHolder<Comic[]> vh = new ValueHolder<>();
        // Maps retCode into index, hasNext into checked, and the comic array and its length into
        // value and state. A response without items leaves value unset, and onDataLoaded then adds
        // nothing.
        vh.index = resp.retCode;
        vh.checked = resp.hasNext;
        if (resp.items != null) {
            vh.value = resp.items;
            vh.state = resp.items.length;
        }
        return vh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Without arguments, func stays 0 and param stays null.
        if (b != null) {
            func = b.getInt("func");
            param = b.getString("param");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RankAdapter();
        recyclerView.setAdapter(adapter);
    }
}
