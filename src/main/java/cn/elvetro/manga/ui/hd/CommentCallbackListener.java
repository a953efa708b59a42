package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

/**
 * Deletes the comment whose id was captured at construction, whichever button was pressed.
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
        this.commentList.deleteComment(this.position);
    }
}
