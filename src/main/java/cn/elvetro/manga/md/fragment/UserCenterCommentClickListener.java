package cn.elvetro.manga.md.fragment;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.CommentItem;

/**
 * Dialog click handler bound to one comment: only choice 0 calls
 * FragmentUserCenterComment.reportComment with the captured item, and every other choice does
 * nothing.
 */
class UserCenterCommentClickListener implements DialogInterface.OnClickListener {
    final FragmentUserCenterComment comment;
    final CommentItem item;

    UserCenterCommentClickListener(FragmentUserCenterComment comment, CommentItem item) {
        this.comment = comment;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            FragmentUserCenterComment.reportComment(comment, item);
        }
    }
}
