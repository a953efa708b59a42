/*
 * Click listener that finishes its ActivityArticleDetail on any click; the view passed in is
 * ignored.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class ActivityArticleDetailFinishListener implements View.OnClickListener {
	
	final ActivityArticleDetail activity;

	ActivityArticleDetailFinishListener(ActivityArticleDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
