/*
 * Click handler that starts ActivityUserLogin from the follow fragment's host activity.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Intent;
import android.view.View;

import cn.elvetro.manga.download.activity.ActivityUserLogin;

/** Opens the login screen from FragmentDiscoveryRecyclerFollow */
class LoginClickListener implements View.OnClickListener {
    final FragmentDiscoveryRecyclerFollow fragment;

    LoginClickListener(FragmentDiscoveryRecyclerFollow fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getActivity() is called twice and must be non-null when the click arrives.
        Intent intent = new Intent(fragment.getActivity(), ActivityUserLogin.class);
        fragment.getActivity().startActivity(intent);
    }
}
