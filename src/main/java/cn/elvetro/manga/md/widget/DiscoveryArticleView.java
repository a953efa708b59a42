/*
 * Binds one discovery article to a card showing its title, author, like and comment counts, up to
 * three preview images, a source avatar and its text. setDataSource must run first: it stores the
 * model and takes a snapshot of its liked flag and like count. updateState and setLikeNum then
 * change the display and write the new count and state back into that model's detail. As a result,
 * rebinding the same object later shows the toggled values.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import cn.elvetro.manga.md.model.ArticleDetail;
import cn.elvetro.manga.md.model.DiscoveryArticle;
import cn.elvetro.manga.ui.R;
import app.support2.ScreenUtil;

public class DiscoveryArticleView extends LinearLayout {
    private SimpleDraweeView imageFour;
    private SimpleDraweeView imageOne;
    private TextView likeview;
    private TextView authorView;
    private View imageContainer;
    private SimpleDraweeView imageTwo;
    private SimpleDraweeView imageThree;
    private TextView commentView;
    private TextView sourceView;
    private int likeNum;
    private TextView titleView;
    private ImageView stateIcon;
    private TextView contentView;
    private boolean state = false;
    private boolean liked;
    private DiscoveryArticle data;

    public DiscoveryArticleView(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
        // Background, orientation and padding are set in code, so the inflated item layout
        // supplies only the children.
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        // The 16dp sides and 18dp top and bottom are converted to pixels for the current screen
        // density.
        setPadding(ScreenUtil.dpToPx(16.0F, context), ScreenUtil.dpToPx(18.0F,
                context), ScreenUtil.dpToPx(16.0F, context), ScreenUtil
                .dpToPx(18.0F, context));
        // Passing true attaches the item layout's children directly to this card.
        LayoutInflater.from(context).inflate(R.layout.view_discovery_article_item,
                this, true);
        this.titleView = ((TextView) findViewById(R.id.text_title));
        this.authorView = ((TextView) findViewById(R.id.text_category));
        this.stateIcon = ((ImageView) findViewById(R.id.image_state));
        this.likeview = ((TextView) findViewById(R.id.text_likenum));
        this.commentView = ((TextView) findViewById(R.id.text_commentnum));
        this.imageContainer = findViewById(R.id.image_container);
        this.imageOne = ((SimpleDraweeView) findViewById(R.id.image_one));
        this.imageTwo = ((SimpleDraweeView) findViewById(R.id.image_two));
        this.imageThree = ((SimpleDraweeView) findViewById(R.id.image_three));
        this.imageFour = ((SimpleDraweeView) findViewById(R.id.image_four));
        this.sourceView = ((TextView) findViewById(R.id.text_source));
        this.contentView = ((TextView) findViewById(R.id.text_content));
    }

    /**
     * isLiked is the new liked state; recount says whether to recount likes. The count
     * is adjusted against the liked flag from the last setDataSource, not the previous toggle. For
     * example, with likeNum 10 and liked false, liking shows 11 and unliking again shows 10, so
     * repeated toggles never drift.
     */
    public void updateState(boolean isLiked, boolean recount) {
        if (isLiked) {
            this.stateIcon.setImageDrawable(getResources().getDrawable(R
                    .drawable.icon_like));
        } else {
            this.stateIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_unlike));
        }
        // state is updated before any recount, because setLikeNum copies it into the model's liked
        // flag.
        this.state = isLiked;
        if (recount) {
            if (this.liked) {
                if (isLiked) {
                    setLikeNum(this.likeNum);
                } else {
                    setLikeNum(this.likeNum - 1);
                }
            } else if (isLiked) {
                setLikeNum(this.likeNum + 1);
            } else {
                setLikeNum(this.likeNum);
            }
        }
    }

    /**
     * Returns the latest toggle, which can differ from the liked snapshot taken in setDataSource.
     */
    public boolean getState() {
        return this.state;
    }

    public void setClickListener(OnClickListener listener) {
        // Only the like icon is clickable through this method; the listener decides the new state
        // and calls updateState.
        this.stateIcon.setOnClickListener(listener);
    }

    public void setDataSource(DiscoveryArticle discoveryArticle) {
        this.data = discoveryArticle;
        ArticleDetail articleDetail = discoveryArticle.detail;
        this.titleView.setText(articleDetail.title);
        this.authorView.setText(articleDetail.author);
        // Concatenating with "" passes text to setText; a bare int would be read as a string
        // resource id.
        this.likeview.setText("" + articleDetail.likeNum);
        // liked and likeNum are the baseline that updateState counts from, until the next
        // setDataSource.
        this.liked = articleDetail.liked;
        this.likeNum = articleDetail.likeNum;
        this.commentView.setText("" + articleDetail.commentNum);
        // The count is already shown on screen, so this call only sets the icon and state without
        // a recount.
        setState(articleDetail.liked);
        // Only imageOne decides visibility: when it is null the whole preview row is hidden, and
        // imageTwo and imageThree are not checked on their own.
        if (articleDetail.imageOne == null) {
            this.imageContainer.setVisibility(View.GONE);
        } else {
            this.imageContainer.setVisibility(View.VISIBLE);
            this.imageOne.setImageURI(articleDetail.imageOne);
            this.imageTwo.setImageURI(articleDetail.imageTwo);
            this.imageThree.setImageURI(articleDetail.imageThree);
        }
        // author and its avatar must be non-null here.
        this.imageFour.setImageURI(Uri.parse(discoveryArticle.author.avatar));
        this.sourceView.setText(discoveryArticle.author.name);
        this.contentView.setText(articleDetail.content);
    }

    /**
     * Requires a prior setDataSource, because it writes into data.detail; the displayed number and
     * the model stay in step.
     */
    public void setLikeNum(int likeCount) {
        this.likeview.setText("" + likeCount);
        this.data.detail.likeNum = likeCount;
        this.data.detail.liked = this.state;
    }

    public void setState(boolean isLiked) {
        updateState(isLiked, false);
    }
}
