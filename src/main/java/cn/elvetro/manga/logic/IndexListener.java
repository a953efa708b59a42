package cn.elvetro.manga.logic;

/**
 * Callback that receives an int index through onIndexChanged.
 */
public interface IndexListener {
	void onIndexChanged(int index);
}
