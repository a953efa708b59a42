package cn.elvetro.manga.ui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Cover and title of each search result.
 */
class SearchResultAdapter extends BaseAdapter
{
	final ViewSearchResultBox box;

	SearchResultAdapter(ViewSearchResultBox box)
	{
		this.box = box;
	}

	@Override
	public int getCount()
	{
		return box.results.size();
	}

	@Override
	public Object getItem(int position)
	{
		return box.results.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recom_list_item, parent, false);
		HashMap item = (HashMap) box.results.get(position);
		((TextView) view.findViewById(R.id.title)).setText((String) item.get("title"));
		((ImageView) view.findViewById(R.id.cover)).setImageBitmap((Bitmap) item.get("icon"));
		return view;
	}
}
