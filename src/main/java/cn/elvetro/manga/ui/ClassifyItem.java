package cn.elvetro.manga.ui;

/**
 * One entry of a ViewGroupClassify.
 */
class ClassifyItem {
	final ViewGroupClassify group;
	final int id;
	final String name;

	ClassifyItem(ViewGroupClassify group, int id, String name) {
		this.group = group;
		this.id = id;
		this.name = name;
	}
}
