package cn.elvetro.manga.ui;

/**
 * The quality menu's first entry is the low quality (1), the second the high one (0); a pick
 * turns automatic quality off.
 */
class ItemListenerImpl implements ItemListener {
	final ActivityVideoPlayer activity;

	ItemListenerImpl(ActivityVideoPlayer activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(int index) {
		activity.setQuality(index == 0 ? 1 : 0, false);
	}
}
