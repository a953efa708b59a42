package cn.elvetro.manga.ui;

/**
 * An entry of a ViewGroupClassify was tapped.
 */
public interface ClassifyListener {
	void onClassifyClick(int id, String name);
}
