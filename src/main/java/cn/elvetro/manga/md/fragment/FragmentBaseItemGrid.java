/*
 * Abstract paged grid of cover items built on FragmentRecyclerView. onDataLoaded appends each page
 * of GridItems to gridItems, clearing the list on refresh, or records a load error. GridAdapter
 * renders the items plus a trailing footer while more data is available. Covers load lazily: while
 * the list scrolls, only covers already in Fresco's bitmap memory cache are shown, and when
 * scrolling stops the visible unloaded covers are filled in. Each cover's Boolean tag records
 * whether its image was set. Item taps go to onItemClick for subclasses, and footer taps request
 * the next page again.
 */
package cn.elvetro.manga.md.fragment;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support2.ScreenUtil;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.widget.BukaGDTNativeAdView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.handmark.pulltorefresh.library.internal.ViewCompat;
import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentBaseItemGrid extends FragmentRecyclerView implements View.OnClickListener {
    private GridAdapter adapter;
    private int edgePadding;
    private GridLayoutManager layoutManager;
    /**
     * Starts true, so the footer shows its error look and isLoadingMore reports false until the
     * first successful page arrives.
     */
    private boolean loadError = true;
    private int itemGap;
    private int smallGap;
    private int spanCount;
    /**
     * Set by onScrollStateHook; ItemViewHolder.bind reads it to skip uncached covers during a
     * scroll.
     */
    private boolean scrolling = false;
    private List<GridItem> gridItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.smallGap = ScreenUtil.dpToPx(2.0f, getActivity());
        this.itemGap = ScreenUtil.dpToPx(6.0f, getActivity());
        this.edgePadding = ScreenUtil.dpToPx(10.0f, getActivity());
        // Large screens get 4 columns and others 3; spanCount also sets the footer's span and the
        // ad cell width.
        this.spanCount = ScreenUtil.isLargeScreen(getActivity()) ? 4 : 3;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.layoutManager = new GridLayoutManager(getActivity(), this.spanCount);
        this.adapter = new GridAdapter();
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // Edge padding with clipping off lets items scroll under the padding. SpacingDecoration
        // adds itemGap on every side, so the outer margin is edgePadding plus itemGap: 10 + 6 = 16
        // dp.
        this.recyclerView.setPadding(this.edgePadding, this.edgePadding, this.edgePadding, this.edgePadding);
        this.recyclerView.setClipToPadding(false);
        this.recyclerView.setClipChildren(false);
        this.recyclerView.addItemDecoration(new SpacingDecoration());
        this.layoutManager.setSpanSizeLookup(new SpanLookup());
    }

    @Override
    protected int getPreloadThreshold() {
        // The last visible adapter position is passed to the paging base as its preload threshold.
        return this.layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onDataLoaded(ValueHolder holder, boolean isRefresh) {
        // A null holder or a non-zero index counts as a failed load. Existing items are kept, and
        // the footer, when shown, switches to its error look.
        if (holder == null || holder.index != 0) {
            this.loadError = true;
        } else {
            this.loadError = false;
            List<GridItem> items = (List) holder.value;
            if (items != null) {
                // A refresh replaces the list and other pages are appended. A 12-item refresh
                // after 30 items leaves 12; a 12-item next page leaves 42.
                if (isRefresh) {
                    this.gridItems.clear();
                }
                this.gridItems.addAll(items);
            }
        }
        // The adapter is notified even on error, so the footer rebinds with the new loadError
        // value.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateHook(RecyclerView recyclerView, int state) {
        switch (state) {
            // In RecyclerView's idle state 0, scrolling ends and every visible item whose cover
            // tag is false gets its image loaded now.
            case 0:
                this.scrolling = false;
                int first = this.layoutManager.findFirstVisibleItemPosition();
                int last = this.layoutManager.findLastVisibleItemPosition();
                if (last >= first && first >= 0) {
                    // Load covers that were skipped while the list was scrolling
                    while (first <= last) {
                        RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(first);
                        // The footer holder is skipped. A cover with an empty URL keeps its false
                        // tag, so it is checked again at every later stop.
                        if (viewHolder instanceof ItemViewHolder) {
                            ItemViewHolder holder = (ItemViewHolder) viewHolder;
                            // Every ItemViewHolder bind sets a Boolean tag in each branch, so this
                            // cast holds for bound item cells.
                            if (!((Boolean) holder.cover.getTag()).booleanValue()) {
                                GridItem item = this.gridItems.get(first);
                                if (!TextUtils.isEmpty(item.imageUrl)) {
                                    holder.cover.setImageURI(Uri.parse(item.imageUrl));
                                    holder.cover.setTag(true);
                                }
                            }
                        }
                        first++;
                    }
                    return;
                }
                return;
            case 1:
            // States 1 and 2 both count as scrolling, so binds during a drag or fling defer
            // uncached covers.
            case 2:
                this.scrolling = true;
                return;
            default:
                return;
        }
    }

    @Override
    protected boolean isLoadingMore() {
        return super.isLoadingMore() && !this.loadError;
    }

    @Override
    public void onClick(View v) {
        RecyclerView.ViewHolder holder;
        switch (v.getId()) {
            case 2131296915:
                // The container's tag holds its adapter position, set in ItemViewHolder.bind.
                int position = ((Integer) v.getTag()).intValue();
                onItemClick(position, this.gridItems.get(position));
                return;
            case R.id.load_more:
                // The tap switches the footer back to its progress bar and text, but only when
                // more data is available and the last adapter position is a footer holder
                // currently on screen. loadNextPage runs in every case.
                if (isMoreDataAvailable() && (holder = this.recyclerView.findViewHolderForAdapterPosition(this.adapter.getItemCount() - 1)) != null && (holder instanceof LoadingViewHolder)) {
                    LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
                    loadingHolder.progressBar.setVisibility(View.VISIBLE);
                    loadingHolder.text.setText(2131690346);
                }
                loadNextPage();
                return;
            default:
                return;
        }
    }

    /**
     * Data for one grid cell: title is rendered as HTML, tag fills the badge and highlighted
     * switches the badge style.
     */
    public class GridItem {
        public String title;
        public String subtitle;
        public int itemId;
        public String imageUrl;
        public String tag;
        public boolean highlighted;

        public GridItem(int itemId, int type, String imageUrl, String title, String subtitle, String tag, boolean highlight) {
            this.itemId = itemId;
            this.imageUrl = imageUrl;
            this.title = title;
            this.subtitle = subtitle;
            this.tag = tag;
            this.highlighted = highlight;
        }
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        SpacingDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every cell gets itemGap on each side, so neighbouring cells sit two gaps apart, 12
            // dp with the 6 dp gap.
            outRect.set(FragmentBaseItemGrid.this.itemGap, FragmentBaseItemGrid.this.itemGap, FragmentBaseItemGrid.this.itemGap, FragmentBaseItemGrid.this.itemGap);
        }
    }

    private class GridAdapter extends RecyclerView.Adapter {
        GridAdapter() {
        }

        @Override
        public int getItemCount() {
            int count = FragmentBaseItemGrid.this.gridItems.size();
            // One extra position is reserved for the footer while more data is available, so 30
            // items give a count of 31.
            return FragmentBaseItemGrid.this.isMoreDataAvailable() ? count + 1 : count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GridViewHolder holder = null;
            if (viewType == 1) {
                holder = new ItemViewHolder(FragmentBaseItemGrid.this.getActivity().getLayoutInflater().inflate(2131493156, parent, false));
            } else if (viewType == 2) {
                holder = new LoadingViewHolder(FragmentBaseItemGrid.this.getActivity().getLayoutInflater().inflate(2131493202, parent, false));
            } else if (viewType == 3) {
                holder = new AdViewHolder(FragmentBaseItemGrid.this.getActivity().getLayoutInflater().inflate(2131493193, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((GridViewHolder) viewHolder).bind(position);
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is the footer only while more data is available. Every other
            // position is an item, so gridItems must cover all positions before it.
            if (FragmentBaseItemGrid.this.isMoreDataAvailable() && position == getItemCount() - 1) {
                return 2;
            }
            GridItem gridItem = FragmentBaseItemGrid.this.gridItems.get(position);
            return 1;
        }
    }

    private class GridViewHolder extends RecyclerView.ViewHolder {
        public GridViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(int position) {
        }
    }

    private class ItemViewHolder extends GridViewHolder {
        public LinearLayout container;
        public ImageView cover;
        public TextView subtitle;
        public TextView title;
        public TextView badge;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(2131296915);
            this.container.setOnClickListener(FragmentBaseItemGrid.this);
            this.cover = itemView.findViewById(R.id.cover);
            this.title = itemView.findViewById(R.id.name);
            this.subtitle = itemView.findViewById(R.id.subtitle);
            this.badge = itemView.findViewById(R.id.badge);
        }

        @Override
        public void bind(int position) {
            GridItem item = FragmentBaseItemGrid.this.gridItems.get(position);
            // The container tag stores the position for onClick. The cover tag records whether a
            // URI was set, and onScrollStateHook checks it after scrolling stops.
            this.container.setTag(position);
            if (TextUtils.isEmpty(item.imageUrl)) {
                this.cover.setImageURI((Uri) null);
                this.cover.setTag(false);
            } else {
                Uri uri = Uri.parse(item.imageUrl);
                // While scrolling, only show covers already in memory
                if (FragmentBaseItemGrid.this.scrolling && !Fresco.getImagePipeline().isInBitmapMemoryCache(uri)) {
                    this.cover.setImageURI((Uri) null);
                    this.cover.setTag(false);
                } else {
                    this.cover.setImageURI(uri);
                    this.cover.setTag(true);
                }
            }
            this.title.setText(Html.fromHtml(item.title));
            this.subtitle.setText(item.subtitle);
            this.badge.setText(item.tag);
            // A highlighted badge gets a drawable background, its own text colour and smallGap
            // horizontal padding. Otherwise the background and padding are reset, which is needed
            // because holders are recycled between highlighted and plain items.
            if (item.highlighted) {
                this.badge.setBackgroundResource(2131231635);
                this.badge.setTextColor(FragmentBaseItemGrid.this.getActivity().getResources().getColor(2131099936));
                this.badge.setPadding(FragmentBaseItemGrid.this.smallGap, 0, FragmentBaseItemGrid.this.smallGap, 0);
                return;
            }
            ViewCompat.setBackground(this.badge, null);
            this.badge.setTextColor(FragmentBaseItemGrid.this.getActivity().getResources().getColor(2131099943));
            this.badge.setPadding(0, 0, 0, 0);
        }
    }

    private class AdViewHolder extends GridViewHolder {
        public BukaGDTNativeAdView adView;
        public TextView subtitle;
        public TextView title;

        public AdViewHolder(View itemView) {
            super(itemView);
            LinearLayout layout = itemView.findViewById(2131296320);
            this.adView = itemView.findViewById(R.id.ad_view);
            this.title = itemView.findViewById(R.id.name);
            this.subtitle = itemView.findViewById(R.id.subtitle);
            TextView badge = itemView.findViewById(R.id.badge);
        }

        @Override
        public void bind(int position) {
            // Cell width is the screen width minus both edge paddings and two gaps per column,
            // divided by the column count. With 1080 px, 30 px padding, an 18 px gap and 3 columns
            // this gives (1080 - 60 - 108) / 3 = 304 px wide, and the 3:2 ratio makes it 456 px
            // high.
            int itemWidth = ((ScreenUtil.widthPixels - (FragmentBaseItemGrid.this.edgePadding * 2)) - ((FragmentBaseItemGrid.this.spanCount * 2) * FragmentBaseItemGrid.this.itemGap)) / FragmentBaseItemGrid.this.spanCount;
            int height = (itemWidth * 3) / 2;
            FragmentBaseItemGrid.this.gridItems.get(position).getClass();
            this.adView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, height));
            throw null;
        }
    }

    private class LoadingViewHolder extends GridViewHolder {
        public LinearLayout container;
        public ProgressBar progressBar;
        public TextView text;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.load_more);
            this.container.setOnClickListener(FragmentBaseItemGrid.this);
            this.progressBar = itemView.findViewById(R.id.loading);
            this.text = itemView.findViewById(butterknife.R.id.text);
        }

        @Override
        public void bind(int position) {
            // After a failed load the footer hides its progress bar and shows one text, and a tap
            // there reaches onClick's retry. Otherwise it shows the progress bar and the same text
            // that onClick sets.
            if (FragmentBaseItemGrid.this.loadError) {
                this.progressBar.setVisibility(View.GONE);
                this.text.setText(2131690324);
            } else {
                this.progressBar.setVisibility(View.VISIBLE);
                this.text.setText(2131690346);
            }
        }
    }

    private class SpanLookup extends GridLayoutManager.SpanSizeLookup {
        SpanLookup() {
        }

        // The load-more footer spans the whole row
        @Override
        public int getSpanSize(int position) {
            return FragmentBaseItemGrid.this.isMoreDataAvailable() && position == FragmentBaseItemGrid.this.adapter.getItemCount() + -1 ? FragmentBaseItemGrid.this.spanCount : 1;
        }
    }

    /**
     * Does nothing by default; subclasses override it to handle a tapped cell, receiving its
     * position and data.
     */
    public void onItemClick(int position, GridItem gridItem) {
    }
}
