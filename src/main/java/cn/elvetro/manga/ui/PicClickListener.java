package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Opens the picture viewer at the tapped picture of the goods; each picture view is tagged with
 * its index.
 */
class PicClickListener implements View.OnClickListener {
	final ActivityPhysicalGoods activity;

	PicClickListener(ActivityPhysicalGoods activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ActivityPhysicalGoods.openPicViewer(activity, (Integer) v.getTag());
	}
}
