/*
 * Base fragment that shows subclass data in a vertical RecyclerView with at most one extra row.
 * That row is an empty view once loading finished with no data, or a loading bar after the data
 * when more can be loaded. onDataLoaded records hasMore2 and loaded, then refreshes the adapter.
 * LoadAdapter derives its row count and view types from getDataCount, loaded and hasMore2. It
 * hands normal rows to createItemViewHolder and onBindItem, while SpacingDecoration asks the
 * subclass for per-row offsets.
 */
package cn.elvetro.manga.md.fragment;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support2.ScreenUtil;

import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.md.widget.BaseRecyclerAdapter;
import cn.elvetro.manga.md.widget.LoadingViewHolder;
import cn.elvetro.manga.ui.R;

public abstract class FragmentLoadRecycler extends FragmentBaseRecycler {

	protected LinearLayoutManager layoutManager;
	protected RecyclerView.Adapter adapter;

	protected int spacing;

	protected boolean hasMore2 = false;
	protected boolean loaded = false;
	private boolean showBackground = true;

	@Override
	protected void onDataLoaded(LoadResult result, boolean isLoadMore) {
		// Only a status-0 result can keep the loading row; a null or failed result stops it.
		// loaded is set either way, so an empty view can still appear after a failure.
		if (result != null && result.status == 0) {
			hasMore2 = result.hasMore;
		} else {
			hasMore2 = false;
		}
		loaded = true;
		notifyDataChanged();
	}
	
	public RecyclerView.Adapter createAdapter() {
		return new LoadAdapter();
	}

	protected void setShowBackground(boolean showBackground) {
		this.showBackground = showBackground;
	}
	
	protected void notifyDataChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The decoration, layout manager and adapter are installed only on the first show. Running
		// this again would stack another SpacingDecoration.
		if (firstShow) {
			RecyclerView.ItemDecoration divider = new SpacingDecoration();
			recyclerView.addItemDecoration(divider);
			layoutManager = new LinearLayoutManager(getActivity());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(layoutManager);
			adapter = createAdapter();
			recyclerView.setAdapter(adapter);
			spacing = getResources().getDimensionPixelSize(R.dimen.dp_10);

			if (showBackground) {
				recyclerView.setBackgroundColor(getResources().getColor(R.color.background_deep));
			}
		}
	}
	
	/**
	 * Returning null makes LoadAdapter build its default EmptyView with the no-data text.
	 */
	public View createEmptyView(ViewGroup parent) {
		return null;
	}

	protected abstract int getDataCount();
	
	protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

	protected abstract void onBindItem(RecyclerView.ViewHolder holder, int position);

	protected abstract void getItemOffsets(Rect outRect, int position);

	protected class SpacingDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRec, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRec, view, parent, state);
			// getChildAdapterPosition can be RecyclerView.NO_POSITION (-1) for a view being
			// removed, and it is passed on unchanged.
			FragmentLoadRecycler.this.getItemOffsets(outRec, parent.getChildAdapterPosition(view));
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);
		}
	}

	public class LoadAdapter extends BaseRecyclerAdapter {

		@Override
		public int getItemViewType(int position) {
			// Types are 0 for empty, 1 for an item and 2 for the loading row. Example: with 3
			// items and hasMore2 set, positions 0-2 are type 1 and position 3 is type 2.
			int count = getDataCount();
			if (count == 0) {
				return 0;
			} else if (position == count) {
				return 2;
			} else {
				return 1;
			}
		}

		@Override
		public int getItemCount() {
			int count = getDataCount();
			// With no data and loading finished, the list shows exactly one row, the empty view.
			// Otherwise it shows the data plus one loading row when hasMore2 is set.
			if (count == 0 && loaded) {
				count = 1;
			} else {
				if (hasMore2) {
					count++;
				}
			}
			return count;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			if (viewType == 0) {
				View emptyView = createEmptyView(parent);
				if (emptyView == null) {
					EmptyView ev = new EmptyView(getActivity(), null);
					ev.setEmptyText(getResources().getString(R.string.loading_no_data));
					int px = ScreenUtil.dpToPx(0, getActivity());
					ev.setPadding(px, px, px, px);
					px = ScreenUtil.dpToPx(20.0F, getActivity());
					// The empty view fills the parent's height minus its bottom padding and the
					// 20dp top margin.
					RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
							parent.getHeight() - parent.getPaddingBottom() - px);
					lp.topMargin = px;
					ev.setLayoutParams(lp);
					emptyView = ev;
				}
				holder = createViewHolder(emptyView);
				// The tag records the row type so onBindViewHolder can tell rows apart without
				// recomputing it.
				holder.itemView.setTag(0);
			} else if (viewType == 1) {
				holder = createItemViewHolder(parent);
				RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				holder.itemView.setLayoutParams(lp);
				holder.itemView.setTag(1);
			} else {
				holder = new LoadingViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_loading, parent, false));
				holder.itemView.setTag(2);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// 类型 0 为无数据 1为普通内容 2为加载条
			if (holder.itemView.getTag() == null)
				return;
			// Only item rows get bound; the empty and loading rows carry no per-position data.
			int flag = ((Integer) holder.itemView.getTag()).intValue();
			if (flag == 1) {
				FragmentLoadRecycler.this.onBindItem(holder, position);
			}
		}
	}
}
