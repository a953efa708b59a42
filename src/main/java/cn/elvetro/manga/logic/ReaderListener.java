/*
 * Callbacks a reader raises on start, stop, mode, index and size changes, item actions and touch
 * events.
 */
package cn.elvetro.manga.logic;

public interface ReaderListener {
	public void onStart(int indexMode);
	public void onStop(int indexMode);
	
	public void onModeChanged(int readMode);
	public boolean onItemAction(int type,ImageSlot slot);
	public void onIndexChanged(int pos);
	public void onSizeChanged(int w,int h);
	public boolean onTouchEvent(int actionCode,int evtCode);
}
