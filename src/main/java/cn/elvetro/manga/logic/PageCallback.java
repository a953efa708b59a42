/*
 * Extends IndexListener with a notification that one indexed item changed.
 */
package cn.elvetro.manga.logic;

//回调函数接口
public interface PageCallback extends IndexListener {
	public void onItemChanged(int index);
}
