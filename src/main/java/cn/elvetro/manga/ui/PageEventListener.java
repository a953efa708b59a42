package cn.elvetro.manga.ui;

/**
 * What the slide reader's page view tells the reader screen about its pages.
 */
public interface PageEventListener {
	// 页面成为当前页
	void onPageSelected(int page);

	// 页面的图片已经就绪
	void onSlideStateChanged(int page);

	// 加载到了一端
	void onLoaded(boolean firstTime);

	// 页面离开屏幕，记录阅读进度
	void saveProgress();

	// 点击页面
	void checkBalance(int page);
}
