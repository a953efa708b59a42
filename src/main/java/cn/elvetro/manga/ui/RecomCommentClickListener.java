/*
 * Click listener that opens the sub-comment screen for one recommended comment, passing its
 * comment id and info with the owning view's manga id, 0 and null.
 */
package cn.elvetro.manga.ui;

import android.view.View;

import cn.elvetro.manga.logic.RecomComment;

class RecomCommentClickListener implements View.OnClickListener {
    final ViewRecomAfterRead recomView;
    final RecomComment comment;

    RecomCommentClickListener(ViewRecomAfterRead recomView, RecomComment comment) {
        this.recomView = recomView;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        ActivitySubComment.launch(recomView.getContext(), comment.commentId, recomView.mangaId,
                comment.commentInfo, 0, null);
    }
}
