/*
 * Horizontal strip of recommended manga series on an article page. setDataSource hands a list to
 * SeriesAdapter, which binds each item to a UserCenterSeriesItemView of fixed width.
 * SpacingDecoration adds the gaps between cards. Dimensions are read from resources in the
 * constructor, and the listener given to setSeriesListener is passed to cards as they are bound.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.md.model.MangaItem;
import cn.elvetro.manga.ui.R;

import java.util.List;

public class ArticleDetailRecommendLayout extends LinearLayout {
    private SeriesAdapter adapter;
    private Context context;
    private int itemSpacing;
    private int itemWidth;
    private RecyclerView recyclerView;
    /**
     * Held by reference and null until setDataSource; getItemCount reads its size, so data has to
     * be set before the list asks for its count.
     */
    private List<MangaItem> series;
    private UserCenterSeriesItemView.OnSeriesClickListener seriesListener;
    private int startPadding;

    private class SeriesViewHolder extends RecyclerView.ViewHolder {
        private UserCenterSeriesItemView seriesView;

        public SeriesViewHolder(View itemView) {
            super(itemView);
            this.seriesView = (UserCenterSeriesItemView) itemView;
        }
    }

    private class SeriesAdapter extends RecyclerView.Adapter {
        SeriesAdapter() {
        }

        @Override
        public int getItemCount() {
            return ArticleDetailRecommendLayout.this.series.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SeriesViewHolder holder = (SeriesViewHolder) viewHolder;
            holder.seriesView.bindSeries(ArticleDetailRecommendLayout.this.series.get(position), false, true);
            // The listener reaches only cards bound after setSeriesListener; cards already on
            // screen keep the previous one until they are rebound.
            if (ArticleDetailRecommendLayout.this.seriesListener != null) {
                holder.seriesView.setSeriesListener(ArticleDetailRecommendLayout.this.seriesListener);
            }
            // Width is fixed from resources; height -1 is MATCH_PARENT, so each card fills the
            // strip's height.
            holder.seriesView.setLayoutParams(new RecyclerView.LayoutParams(ArticleDetailRecommendLayout.this.itemWidth, -1));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cards are built in code with null attributes, and viewType and parent go unused, so
            // every card has the same type.
            UserCenterSeriesItemView itemView = new UserCenterSeriesItemView(ArticleDetailRecommendLayout.this.context, null);
            return new SeriesViewHolder(itemView);
        }
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        SpacingDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            long pos = (long) parent.getChildAdapterPosition(view);
            if (pos == 0) {
                outRect.set(ArticleDetailRecommendLayout.this.startPadding, 0, ArticleDetailRecommendLayout.this.itemSpacing, 0);
            } else if (pos == ((long) (ArticleDetailRecommendLayout.this.adapter.getItemCount() - 1))) {
                outRect.set(0, 0, ArticleDetailRecommendLayout.this.startPadding, 0);
            } else {
                outRect.set(0, 0, ArticleDetailRecommendLayout.this.itemSpacing, 0);
            }
        }
    }

    public ArticleDetailRecommendLayout(Context context, AttributeSet attrs) {
        // Passes null attrs to the superclass, so XML attributes are ignored.
        super(context, null);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white1));
        // Sets its own layout params: full parent width, height wrapping its content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_article_detail_recommend, this, true);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(this.context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.addItemDecoration(new SpacingDecoration());
        this.startPadding = getResources().getDimensionPixelSize(R.dimen.similar_series_paddingStart);
        this.itemSpacing = getResources().getDimensionPixelSize(R.dimen.similar_series_margin);
        this.itemWidth = getResources().getDimensionPixelSize(R.dimen.similar_series_itemWidth);
        // The adapter is attached before any data exists; setDataSource later swaps the list and
        // notifyDataSetChanged rebinds every card.
        this.adapter = new SeriesAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    public void setDataSource(List<MangaItem> series) {
        this.series = series;
        this.adapter.notifyDataSetChanged();
    }

    public void setSeriesListener(UserCenterSeriesItemView.OnSeriesClickListener seriesListener) {
        this.seriesListener = seriesListener;
    }
}
