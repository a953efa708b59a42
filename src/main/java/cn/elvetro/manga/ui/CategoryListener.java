package cn.elvetro.manga.ui;

/**
 * A category of a ViewCategory was tapped: its name, the kind of list it opens (type), that
 * list's parameter and the category id.
 */
public interface CategoryListener {
	void onCategoryClick(String name, int type, String param, int id);
}
