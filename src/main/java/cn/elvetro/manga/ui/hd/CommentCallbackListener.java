package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

/**
 * Loads comments for the position captured at construction, whichever button was pressed.
 */
class CommentCallbackListener implements DialogInterface.OnClickListener {
    final HDViewUserCommentList commentList;
    final int position;

    CommentCallbackListener(HDViewUserCommentList list, int pos) {
        this.commentList = list;
        this.position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HDViewUserCommentList.loadComments(this.commentList, this.position);
    }
}
