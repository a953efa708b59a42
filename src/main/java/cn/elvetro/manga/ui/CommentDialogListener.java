/*
 * Handles the three-item action dialog for one comment, choosing by the tapped item's index. Item
 * 0 opens the comment's replies in the list. Item 1 opens the full comment page for the comment's
 * manga, passing its name and id. Item 2 starts the list's task on the comment's disId, but only
 * for the logged-in author of that comment.
 */
package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.UserManager;

class CommentDialogListener implements DialogInterface.OnClickListener {
    final ViewCommentList list;
    final CommentItem info;
    CommentDialogListener(ViewCommentList list, CommentItem info){
        this.list = list;
        this.info = info;
    }

    /**
     * Any index other than 0, 1 or 2 matches no case, so the tap does nothing.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case 0:
                this.list.openSubComment(this.info);
                break;
            case 1: {
                RelativeLayout list = this.list;
                CommentItem info = this.info;
                int DEFAULT_TYPE = ViewCommentList.DEFAULT_TYPE;
                if (info != null) {
                    Intent intent = new Intent(list.getContext(), ActivityMangaComment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", info.mangaName);
                    bundle.putInt("mid", info.mangaId);
                    intent.putExtras(bundle);
                    list.getContext().startActivity(intent);
                }
                break;
            }
            case 2: {
                // Item 2 is ignored without notice when no valid login exists or the current
                // user's id differs from the comment's userId.
                if (UserManager.getInstance().isLoginValid() == false) {
                    return;
                }
                int uid = UserManager.getInstance().getUser().getUserId();
                if (uid != this.info.userId) {
                    return;
                }
                this.list.startTask(this.info.disId);
                break;
            }

        }
    }
}
