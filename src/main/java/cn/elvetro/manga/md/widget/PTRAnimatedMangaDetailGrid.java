/*
 * Wraps a ViewDetailGrid, which is an ExpandableListView subclass, in the pull-to-refresh
 * adapter-view base so the grid can be pulled vertically to refresh. The base calls
 * createRefreshableView to build the inner view. That view is an OverscrollExpandableListView,
 * whose overScrollBy hands each overscroll to OverscrollHelper together with this outer widget, so
 * that overscroll can drive the pull. Its parent EmptyViewDetailGrid sends setEmptyView calls to
 * the outer widget, and setEmptyViewInternal still reaches the list's own empty-view handling.
 */
package cn.elvetro.manga.md.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import cn.elvetro.manga.ui.ViewDetailGrid;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class PTRAnimatedMangaDetailGrid extends PullToRefreshAdapterViewBase {
	
	public PTRAnimatedMangaDetailGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {

		ExpandableListView gridView = new OverscrollExpandableListView(context, attrs);

		// Gives the inner list the framework's standard list id, so lookups of android.R.id.list
		// find it.
		gridView.setId(android.R.id.list);
		gridView.setFadingEdgeLength(0);
		gridView.setVerticalFadingEdgeEnabled(false);
		// A zero (transparent) cache color hint stops the list from painting a solid color behind
		// rows while scrolling.
		gridView.setCacheColorHint(0);
		gridView.setClickable(false);
        gridView.setDivider(null);
        gridView.setFocusable(false);
        gridView.setFocusableInTouchMode(false);
        gridView.setGroupIndicator(null);
		// An empty ColorDrawable replaces the default selector, so pressed or selected rows show
		// no highlight.
		gridView.setSelector(new ColorDrawable());

		return gridView;
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@TargetApi(9)
	final class OverscrollExpandableListView extends EmptyViewDetailGrid {

		public OverscrollExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			// The list's own overscroll handling runs first, and its result is returned unchanged;
			// the helper call only adds the pull-to-refresh side effect.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Does all of the hard work...
			OverscrollHelper.overScrollBy(PTRAnimatedMangaDetailGrid.this, deltaX, scrollX, deltaY,
					scrollY, isTouchEvent);

			return returnValue;
		}
	}
	
	class EmptyViewDetailGrid extends ViewDetailGrid implements EmptyViewMethodAccessor{

		public EmptyViewDetailGrid(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Sends empty-view requests to the outer pull-to-refresh widget instead of the list
			// itself.
			PTRAnimatedMangaDetailGrid.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Reaches the list's own setEmptyView and skips the redirect above.
			super.setEmptyView(emptyView);
		}
	}
}
