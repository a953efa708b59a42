package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the login screen after a comment was refused for want of a login.
 */
class PostCommentLoginListener implements DialogInterface.OnClickListener {
    final FragmentPostComment fragment;

    PostCommentLoginListener(FragmentPostComment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(fragment.getActivity(), HDActivityLogin.class);
        fragment.startActivity(intent);
    }
}
