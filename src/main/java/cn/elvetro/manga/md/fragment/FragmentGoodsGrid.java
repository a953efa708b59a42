/*
 * Shows a category's goods two per row in a RecyclerView and loads them page by page through the
 * FragmentRecyclerView hooks fetchPage, onDataLoaded and getPreloadThreshold. fetchPage asks
 * MangaApi for 20 goods of the category from the "key_clsid" argument and wraps the result in a
 * ValueHolder. onDataLoaded appends the result's chapters to goodsList, stores its timestamp and
 * refreshes the adapter. Adapter row p shows goods 2p and 2p+1. Each cell carries its flat index
 * as a tag, so onClick can pass the tapped goods to the hosting activity.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.ChapterListResult;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.GoodsItem;
import cn.elvetro.manga.md.model.ValueHolder;

import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentGoodsGrid extends FragmentRecyclerView implements View.OnClickListener {
    public static final int UNSET_VALUE = 0;

    /**
     * Category requested by fetchPage; 0 when the argument is missing.
     */
    private int categoryId;
    /**
     * Null unless the hosting activity implements OnGoodsClickListener; taps are then ignored.
     */
    private OnGoodsClickListener clickListener;
    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    /**
     * Flat list of loaded goods in load order; rows index into it in pairs.
     */
    private List<GoodsItem> goodsList = new ArrayList<>();

    /**
     * Views of one goods cell, filled in by createItemHolder.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView priceView;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One row holding the left and right goods cells.
     */
    private class RowViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder leftItem;
        public ItemViewHolder rightItem;

        public RowViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class GoodsAdapter extends RecyclerView.Adapter {

        private ItemViewHolder createItemHolder(View v) {
            ItemViewHolder holder = new ItemViewHolder(v);
            holder.imageView = v.findViewById(R.id.image);
            holder.nameView = v.findViewById(R.id.name);
            holder.priceView = v.findViewById(R.id.price);
            return holder;
        }

        /**
         * The tag stores the flat goods index, which onClick unboxes to find the tapped goods.
         */
        private void bindItem(ItemViewHolder holder, int position) {
            GoodsItem goods = goodsList.get(position);
            holder.itemView.setOnClickListener(FragmentGoodsGrid.this);
            holder.itemView.setTag(position);

            // With no image URI the cell's earlier image is cleared.
            if (!TextUtils.isEmpty(goods.cover)) {
                holder.imageView.setImageURI(Uri.parse(goods.cover));
            } else {
                holder.imageView.setImageURI(null);
            }
            holder.nameView.setText(goods.name);

            holder.priceView.setText(goods.text);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row layout holds two cells, left_item and right_item, each bound with its own
            // holder.
            View v = getActivity().getLayoutInflater().inflate(R.layout.item_double_goods, parent, false);
            View lv = v.findViewById(R.id.left_item);
            View rv = v.findViewById(R.id.right_item);
            RowViewHolder holder = new RowViewHolder(v);
            holder.leftItem = createItemHolder(lv);
            holder.rightItem = createItemHolder(rv);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Row 2 shows goods 4 and 5. With only 5 goods, index 5 is out of range, so the right
            // cell is hidden.
            int leftIndex = position * 2;
            RowViewHolder rvh = (RowViewHolder) holder;
            bindItem(rvh.leftItem, leftIndex);
            int rightIndex = leftIndex + 1;
            if (rightIndex >= goodsList.size()) {
                // INVISIBLE rather than GONE keeps the cell's space in the row; VISIBLE must be
                // restored because row views are recycled.
                rvh.rightItem.itemView.setVisibility(View.INVISIBLE);
            } else {
                rvh.rightItem.itemView.setVisibility(View.VISIBLE);
                bindItem(rvh.rightItem, rightIndex);
            }
        }

        @Override
        public int getItemCount() {
            // Two goods per row
            int count = (goodsList.size() + 1) / 2;
            return count;
        }
    }

    public interface OnGoodsClickListener {
        void onGoodsClick(GoodsItem goods);
    }

    @Override
    protected int getPreloadThreshold() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onDataLoaded(ValueHolder vh, boolean reset) {
        // A null holder or value leaves the list unchanged.
        if (null != vh && null != vh.value) {
            // With reset the incoming page replaces everything loaded so far instead of being
            // appended.
            if (reset) {
                goodsList.clear();
            }
            ChapterListResult result = (ChapterListResult) vh.value;
            // Records the server timestamp of this result as the last time goods were opened.
            AppPrefs.getInstance().setGoodsLastOpenTime(getActivity(), result.timestamp);
            Collections.addAll(goodsList, result.chapters);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected ValueHolder fetchPage(int pageIndex) {
        MangaApi requester = new MangaApi();
        ChapterListResult result = requester.getGoodsList(categoryId, pageIndex, 20);
        if (null != result) {
            ValueHolder vh = new ValueHolder();
            vh.index = result.retCode;
            vh.checked = result.count == 1;
            vh.value = result;
            return vh;
        }
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnGoodsClickListener){
            clickListener = (OnGoodsClickListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the two cell views carry a goods-index tag, so other ids are ignored.
        if (id == R.id.left_item || id == R.id.right_item) {
            int index=(int) v.getTag();
            if (null != clickListener) {
                clickListener.onGoodsClick(goodsList.get(index));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            categoryId = args.getInt("key_clsid");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout manager and adapter are created anew with each view, so adapter is null
        // before the first onViewCreated.
        layoutManager=new LinearLayoutManager(getActivity());
        adapter=new GoodsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }
}
