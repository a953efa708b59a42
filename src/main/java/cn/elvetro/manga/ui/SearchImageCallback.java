package cn.elvetro.manga.ui;

import android.graphics.Bitmap;

import cn.elvetro.manga.logic.BitmapCallback;

import java.util.HashMap;

/**
 * Puts each loaded cover into its search result and redraws the grid.
 */
class SearchImageCallback implements BitmapCallback
{
	final ViewSearchResultBox box;

	SearchImageCallback(ViewSearchResultBox box)
	{
		this.box = box;
	}

	@Override
	public void onBitmapLoaded(int key, Bitmap bitmap)
	{
		for (int position = 0; position < box.results.size(); position++)
		{
			HashMap item = (HashMap) box.results.get(position);
			if (Integer.valueOf(item.get("mid").toString()).intValue() == key)
				item.put("icon", bitmap);
		}
		box.gridAdapter.notifyDataSetChanged();
	}
}
