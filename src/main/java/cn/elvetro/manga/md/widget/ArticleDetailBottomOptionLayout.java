/*
 * Bottom action bar for an article page, with share, like, comment and edit buttons plus like and
 * comment counts, inflated from a layout into this vertical LinearLayout. Each setter attaches an
 * external click listener to one button. The like icon and the isLiked flag change only through
 * setIsLike.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.manga.ui.R;

public class ArticleDetailBottomOptionLayout extends LinearLayout {
    private TextView commentNumView;
    private View commentView;
    private View editView;
    private boolean isLiked = false;
    private ImageView likeIcon;
    private TextView likeNumView;
    private View likeView;
    private View shareView;

    public ArticleDetailBottomOptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // -1 as an ARGB int is opaque white.
        setBackgroundColor(-1);
        LayoutInflater.from(context).inflate(R.layout.layout_article_detail_button_option, this, true);
        this.shareView = findViewById(R.id.btShare);
        this.likeView = findViewById(R.id.btLike);
        this.commentView = findViewById(R.id.btComment);
        this.editView = findViewById(R.id.btEdit);
        this.likeIcon = (ImageView) findViewById(R.id.likeIV);
        this.likeNumView = (TextView) findViewById(R.id.likeNum);
        this.commentNumView = (TextView) findViewById(R.id.commentNum);
    }

    /**
     * Returns the value last passed to setIsLike; clicking the like button does not change it.
     */
    public boolean getIsLiked() {
        return this.isLiked;
    }

    public void setCommentListener(OnClickListener listener) {
        this.commentView.setOnClickListener(listener);
    }

    /**
     * Shows the number as plain text, with no formatting or abbreviation.
     */
    public void setCommentNum(int num) {
        this.commentNumView.setText(String.valueOf(num));
    }

    public void setEditListener(OnClickListener listener) {
        this.editView.setOnClickListener(listener);
    }

    /**
     * Swaps between the liked and unliked icons without animating; the animation comes from the
     * click wrapper in setLikeListener.
     */
    public void setIsLike(boolean isLike) {
        if (isLike) {
            this.likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.community_article_liked));
        } else {
            this.likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.community_article_like));
        }
        this.isLiked = isLike;
    }

    public void setLikeListener(final OnClickListener likeListener) {
        // Wraps the listener so the like icon animates on every click, even when likeListener is
        // null; the given listener runs after the animation starts.
        this.likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleDetailBottomOptionLayout.this.likeIcon.startAnimation(AnimationUtils.loadAnimation(ArticleDetailBottomOptionLayout.this.getContext(), R.anim.like_success_anim));
                if (likeListener != null) {
                    likeListener.onClick(v);
                }
            }
        });
    }

    public void setLikeNum(int num) {
        this.likeNumView.setText(String.valueOf(num));
    }

    public void setShareListener(OnClickListener listener) {
        this.shareView.setOnClickListener(listener);
    }
}
