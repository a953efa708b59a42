/*
 * A vertical stack of wallpaper rows whose pictures are fetched by one CoverLoader started in the
 * constructor. Rows are added with addItem, attached with addItemViews, and loadImages then queues
 * every picture with row and picture index packed into one request id for WallmapCallback. release
 * removes the views, releases each row and nulls the row list, so the other methods fail after it.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.elvetro.manga.logic.CoverLoader;

import java.util.ArrayList;

/**
 * 壁纸
 */
public class ViewWallmap extends LinearLayout
{
	ArrayList rows = new ArrayList();
	private CoverLoader imageLoader = new CoverLoader();

	public ViewWallmap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.imageLoader.start(3, new WallmapCallback(this));
	}

	public final void release()
	{
		removeAllViews();
		for (int i = 0; i < this.rows.size(); i++)
			((WallmapRow)this.rows.get(i)).release();
		this.rows = null;
	}

	public final void addItem(int type, PictureInfo[] pictures, WallmapItemListener listener)
	{
		ArrayList rowList = this.rows;
		Context context = getContext();
		this.rows.size();
		// Rows are only stored here; they appear after addItemViews.
		rowList.add(new WallmapRow(context, type, pictures, listener));
	}

	public final void addItemViews()
	{
		for (int i = 0; i < this.rows.size(); i++)
			addView(((WallmapRow)this.rows.get(i)).getView());
	}

	public final void loadImages()
	{
		// Row 2, picture 5 packs to 2<<16 | 5 = 131077; the mask keeps picture indices below
		// 65536.
		for (int i = 0; i < this.rows.size(); i++)
			if ((((WallmapRow)this.rows.get(i)).pictures != null) && (((WallmapRow)this.rows.get(i)).pictures.length > 0))
				for (int j = 0; j < ((WallmapRow)this.rows.get(i)).pictures.length; j++)
					// row index in the high 16 bits, picture index in the low 16 bits
					this.imageLoader.request(0xffff & j | i << 16, ((WallmapRow)this.rows.get(i)).pictures[j].imageUrl);
		return;
	}
}
