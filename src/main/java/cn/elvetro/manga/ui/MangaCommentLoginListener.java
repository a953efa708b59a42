package cn.elvetro.manga.ui;

import android.content.DialogInterface;

import cn.elvetro.manga.download.activity.ActivityUserLogin;

/**
 * "Go to login" of the notice shown when posting a comment needs an account.
 */
class MangaCommentLoginListener implements DialogInterface.OnClickListener {
    final ViewMangaCommentList commentList;

    MangaCommentLoginListener(ViewMangaCommentList commentList) {
        this.commentList = commentList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityUserLogin.start(commentList.getContext());
    }
}
