/*
 * Delays loadData until the activity is created and the fragment is visible to the user. Either
 * event may come first, because each one retries loadIfReady.
 */
package cn.elvetro.manga.md.fragment;

import android.os.Bundle;

import cn.elvetro.manga.ui.BukaBaseSupportFragment;

public abstract class FragmentLazyLoad extends BukaBaseSupportFragment {
	protected boolean dataLoaded = false;
	protected boolean visibleToUser = false;
	protected boolean viewCreated = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewCreated = true;
		loadIfReady(false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		loadIfReady(false);
	}

	/**
	 * Returns true only when loadData ran. With forced set, a visible, created fragment reloads
	 * even after its first load. dataLoaded is set only after loadData returns.
	 */
	public boolean loadIfReady(boolean forced) {
		if (visibleToUser && viewCreated && (forced || !dataLoaded)) {
			loadData();
			dataLoaded = true;
			return true;
		}
		return false;
	}

	public abstract void loadData();
}
