package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Hides the tap-region tips when they are tapped.
 */
class TipsHideClickListener implements View.OnClickListener {
	final ViewRegionTips2 tips;

	TipsHideClickListener(ViewRegionTips2 tips) {
		this.tips = tips;
	}

	@Override
	public void onClick(View v) {
		tips.hide();
	}
}
