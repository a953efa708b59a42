package cn.elvetro.manga.md.fragment;

import android.view.View;

/**
 * Toolbar navigation of the recharge screen: closes it.
 */
class BackNavigationListener implements View.OnClickListener {
    final FragmentRecharge fragment;

    BackNavigationListener(FragmentRecharge fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
