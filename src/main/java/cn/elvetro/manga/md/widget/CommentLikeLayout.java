/*
 * A like control for one comment. It shows the like icon and count based on a shared store of
 * liked comment ids. A click raises the count, marks the id liked, refreshes the display, submits
 * the like and plays a pop animation. Until setComment is called, clicks and refreshes do nothing.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvetro.manga.logic.CommentItem;

import app.store2.CommentLikeStore;
import app.like.LikeExecutor;

public class CommentLikeLayout extends LinearLayout {
    /**
     * These fields and the click handler are filled in by the matching _ViewBinding class when
     * ButterKnife.bind runs in the constructor.
     */
    @BindView(2131297026)
    ImageView likeIconIv;
    @BindView(2131297030)
    TextView likeNumTv;
    private CommentItem comment;

    public CommentLikeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view before binding, so the bound ids can be found
        // among its children.
        LayoutInflater.from(context).inflate(2131493287, this);
        ButterKnife.bind(this);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
    }

    @OnClick(2131297028)
    void onClickLayout() {
        if (comment == null) {
            return;
        }
        // The count and the store are updated locally before submitting, so the display changes
        // right away.
        comment.likeCount++;
        CommentLikeStore.getInstance().setLiked(comment.disId);
        updateLikeState();
        LikeExecutor.getInstance().submitLike(comment.disId, comment.userId);
        Animation anim = AnimationUtils.loadAnimation(getContext(), cn.elvetro.manga.ui.R.anim.comment_like_pop);
        likeIconIv.startAnimation(anim);
    }

    private void updateLikeState() {
        if (comment == null) {
            return;
        }

        boolean like = CommentLikeStore.getInstance().isLiked(comment.disId);
        // The layout is disabled once the store reports the comment liked.
        setEnabled(!like);
        likeIconIv.setImageResource(like ? 2131231291 : 2131231386);
        // Math.max shows at least 1 for a liked comment, for example a liked comment with
        // likeCount 0 shows 1.
        likeNumTv.setText(String.valueOf(Math.max(like ? 1 : 0, comment.likeCount)));
    }

    public void setComment(CommentItem comment) {
        this.comment = comment;
        updateLikeState();
    }
}
