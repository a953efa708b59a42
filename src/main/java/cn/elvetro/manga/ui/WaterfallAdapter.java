package cn.elvetro.manga.ui;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Items of a waterfall view: how many, in how many columns, how tall each is at the column width,
 * and how each is drawn into its place.
 */
public interface WaterfallAdapter {
	int getCount();

	int getColumnCount();

	/**
	 * The gap between columns and between items, in pixels.
	 */
	int getSpacing();

	int getItemHeight(int index, int width);

	void drawItem(Canvas canvas, int index, Rect rect);
}
