package cn.elvetro.manga.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import cn.elvetro.manga.logic.CategoryInfo;

/**
 * The grid items of a ViewCategory: the logo, tagged "gridItemlogo" plus the category id so that
 * onLogoLoaded finds it, and the name.
 */
class CategoryAdapter extends BaseAdapter {
	final ViewCategory category;

	CategoryAdapter(ViewCategory category) {
		this.category = category;
	}

	@Override
	public int getCount() {
		return category.categories.size();
	}

	@Override
	public Object getItem(int position) {
		return category.categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return category.categories.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
		CategoryInfo info = category.categories.get(position);
		ImageView imageView = (ImageView) view.findViewById(R.id.logo);
		imageView.setTag(String.format("gridItemlogo%d", info.id));
		imageView.setImageBitmap(null);
		Button button = (Button) view.findViewById(R.id.logo_body);
		button.setText(info.name);
		button.setClickable(false);
		button.setFocusable(false);
		category.bitmapCache.requestBitmap(info.id, info.logo);
		return view;
	}
}
