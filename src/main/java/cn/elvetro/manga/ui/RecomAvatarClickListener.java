package cn.elvetro.manga.ui;

import android.view.View;

import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.logic.CommentInfo;

/**
 * Opens the user center of the author of a comment shown after reading.
 */
class RecomAvatarClickListener implements View.OnClickListener {
    final ViewRecomAfterRead recomView;
    final CommentInfo comment;

    RecomAvatarClickListener(ViewRecomAfterRead recomView, CommentInfo comment) {
        this.recomView = recomView;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        ActivityUserCenter.start(recomView.getContext(), comment.userId, 0);
    }
}
