package cn.elvetro.manga.ui;

import android.content.Intent;
import android.view.View;

import cn.elvetro.manga.logic.CommentInfo;

/**
 * Opens the replies of a comment shown after reading.
 */
class RecomUserClickListener implements View.OnClickListener {
    final ViewRecomAfterRead recomView;
    final CommentInfo comment;

    RecomUserClickListener(ViewRecomAfterRead recomView, CommentInfo comment) {
        this.recomView = recomView;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(recomView.getContext(), ActivitySubComment.class);
        intent.putExtra("pid", comment.disId);
        intent.putExtra("mid", recomView.mangaId);
        intent.putExtra("uid", comment.userId);
        recomView.getContext().startActivity(intent);
    }
}
