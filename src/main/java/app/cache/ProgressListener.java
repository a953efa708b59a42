package app.cache;

/**
 * Callback for progress reports carrying the current page and bytes so far.
 */
public interface ProgressListener {
	void onUpdate(int curPage, long downloadSize);
}
