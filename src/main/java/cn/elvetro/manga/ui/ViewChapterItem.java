/*
 * A row of four chapter cells found by fixed ids; bindGridItems fills gridItems in id order and
 * binds each cell's own children, so it must run before gridItems is read.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ViewChapterItem extends LinearLayout {
	private int[] gridItemIds = new int[]{
			R.id.grid_item0,
			R.id.grid_item1,
			R.id.grid_item2,
			R.id.grid_item3
	};
	/**
	 * Sized from gridItemIds so the two arrays stay parallel by index.
	 */
	public ViewChapterGridItem[] gridItems = new ViewChapterGridItem[gridItemIds.length];
	
	public ViewChapterItem(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}
	
	public final void bindGridItems() {
		for (int i = 0; i < gridItemIds.length; ++i) {
			gridItems[i] = (ViewChapterGridItem)findViewById(gridItemIds[i]);
			gridItems[i].bindViews();
		}
	}

	// Pressed state is deliberately ignored
	@Override
	public void setPressed(boolean pressed) {
	}
}
