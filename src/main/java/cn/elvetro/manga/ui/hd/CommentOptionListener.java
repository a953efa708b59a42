/*
 * Routes a pick from one comment's option list to the comment list the listener was built with.
 * The comment and the list are captured at construction, and each pick calls a single method on
 * the list.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.UserManager;

/**
 * Handles the three-item option menu for one comment: 0 marks it read, 1 dispatches its action, 2
 * deletes it. Any other index is ignored.
 */
class CommentOptionListener implements DialogInterface.OnClickListener {
    final HDViewUserCommentList commentList;
    final CommentItem comment;

    CommentOptionListener(HDViewUserCommentList list, CommentItem item) {
        this.commentList = list;
        this.comment = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                this.commentList.markRead(this.comment);
                return;
            case 1:
                this.commentList.dispatchAction(this.comment);
                return;
            case 2:
                // Deleting needs a valid login and the comment's userId equal to the current
                // user's id. If either check fails, the pick returns without doing anything.
                if (UserManager.getInstance().isLoginValid()) {
                    int userId = UserManager.getInstance().getUser().getUserId();
                    if (userId == this.comment.userId) {
                        // The delete call is keyed by the comment's disId, not by its userId or
                        // its position in the list.
                        this.commentList.deleteComment(this.comment.disId);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
