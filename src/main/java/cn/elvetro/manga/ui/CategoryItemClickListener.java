package cn.elvetro.manga.ui;

import android.view.View;

import cn.elvetro.manga.logic.CategoryInfo;

/**
 * A header item of a ViewCategory: the button's tag is the item's index.
 */
class CategoryItemClickListener implements View.OnClickListener {
	final ViewCategory category;

	CategoryItemClickListener(ViewCategory category) {
		this.category = category;
	}

	@Override
	public void onClick(View v) {
		int index = ((Integer) v.getTag()).intValue();
		if (category.listener != null && index >= 0 && index < category.categoryItems.size()) {
			CategoryInfo info = category.categoryItems.get(index);
			category.listener.onCategoryClick(info.name, info.type, info.param, info.id);
		}
	}
}
