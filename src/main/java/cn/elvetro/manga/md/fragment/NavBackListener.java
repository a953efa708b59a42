package cn.elvetro.manga.md.fragment;

import android.view.View;

/**
 * Toolbar navigation of the binding screen: hands the fragment back to its host.
 */
class NavBackListener implements View.OnClickListener {
    final FragmentAttachBukaAccount fragment;

    NavBackListener(FragmentAttachBukaAccount fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.requestAttach();
    }
}
