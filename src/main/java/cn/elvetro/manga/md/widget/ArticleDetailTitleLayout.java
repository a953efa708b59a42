/*
 * Article header showing the author's avatar, name and time, a web view for content, tag chips and
 * a follow button. setModel fills these from a TopicUser. setState switches the follow button
 * between its followed and unfollowed look and records the flag in followed, which toggleFollowed
 * flips. Follow clicks and tag clicks go to listeners the owner supplies, while a tap on the
 * avatar opens that user's center.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.md.model.TopicUser;
import cn.elvetro.manga.md.widget.web.BukaWebView;
import cn.elvetro.manga.ui.R;

import app.support2.ScreenUtil;

import com.facebook.drawee.view.SimpleDraweeView;

public class ArticleDetailTitleLayout extends LinearLayout {
    /**
     * Attached to the avatar only in setModel after model is stored, so model is non-null whenever
     * it runs.
     */
    private View.OnClickListener avatarClickListener = new AvatarClickListener();
    private SimpleDraweeView avatarView;
    private boolean followed;
    private View followButton;
    private ImageView followIcon;
    private TextView followText;
    private TopicUser model;
    private TextView subtitleView;
    private View tagsContainer;
    private ArticleDetailTagFlowLayout tagLayout;
    private int tagSpacing;
    private TextView titleView;
    private BukaWebView webView;

    private class AvatarClickListener implements View.OnClickListener {
        AvatarClickListener() {
        }

        @Override
        public void onClick(View view) {
            Intent intent = ActivityUserCenter.createIntent(ArticleDetailTitleLayout.this.getContext(), ArticleDetailTitleLayout.this.model.uid);
            ArticleDetailTitleLayout.this.getContext().startActivity(intent);
        }
    }

    public ArticleDetailTitleLayout(Context context, AttributeSet attrs) {
        // Passes null attrs to the superclass, so XML attributes are ignored.
        super(context, null);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, ScreenUtil.dpToPx(16.0f, context), 0, 0);
        LayoutInflater.from(context).inflate(R.layout.layout_article_detail_title, this, true);
        this.avatarView = (SimpleDraweeView) findViewById(R.id.ivProfile);
        this.titleView = (TextView) findViewById(R.id.tvName);
        this.subtitleView = (TextView) findViewById(R.id.tvTime);
        this.webView = (BukaWebView) findViewById(R.id.webView);
        this.tagsContainer = findViewById(R.id.tagContainer);
        this.tagLayout = (ArticleDetailTagFlowLayout) findViewById(R.id.tagLayout);
        this.followButton = findViewById(R.id.btFollow);
        this.followIcon = (ImageView) findViewById(R.id.ivFollow);
        this.followText = (TextView) findViewById(R.id.tvFollow);
        // 8dp margin on each side of every tag.
        this.tagSpacing = ScreenUtil.dpToPx(8.0f, context);
        setBackgroundResource(R.color.white1);
    }

    /**
     * Flips the flag and updates the button through setState; the follow button's listener does
     * not call this, so the owner decides when to toggle.
     */
    public void toggleFollowed() {
        boolean newFollowed;
        if (this.followed) {
            newFollowed = false;
        } else {
            newFollowed = true;
        }
        this.followed = newFollowed;
        setState(this.followed);
    }

    public void hideFollowButton() {
        // INVISIBLE, so the button keeps its space in the layout.
        this.followButton.setVisibility(View.INVISIBLE);
    }

    public boolean getFollowedBtState() {
        return this.followed;
    }

    /**
     * Exposes the web view so the owner can load the article content into it.
     */
    public BukaWebView getWebAv() {
        return this.webView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.webView.getTop();
    }

    public void setFollowedListener(OnClickListener listener) {
        this.followButton.setOnClickListener(listener);
    }

    public void setModel(TopicUser model) {
        // A model missing its avatar, name or time text is ignored entirely, leaving the previous
        // content and model in place.
        if (!(model == null || model.avatar == null || model.name == null || model.timeText == null)) {
            this.model = model;
            this.avatarView.setImageURI(Uri.parse(model.avatar));
            this.avatarView.setOnClickListener(this.avatarClickListener);
            this.titleView.setText(model.name);
            this.subtitleView.setText(model.timeText);
            setState(model.followed);
            // Null tags leave the existing chips untouched. An empty array hides the tag
            // container; a non-empty array leaves its visibility as it was.
            if (model.tags != null) {
                if (model.tags.length == 0) {
                    this.tagsContainer.setVisibility(View.GONE);
                }
                // Clearing first lets setModel run again without duplicating tags; blank names are
                // skipped, so the color order counts only added tags.
                this.tagLayout.removeAllViews();
                for (int i = 0; i < model.tags.length; i++) {
                    if (!TextUtils.isEmpty(model.tags[i])) {
                        this.tagLayout.addTag(model.tags[i], this.tagSpacing, this.tagSpacing);
                    }
                }
            }
        }
    }

    public void setOnTagListener(ArticleDetailTagFlowLayout.TagItemListener listener) {
        this.tagLayout.setOnTagListener(listener);
    }

    /**
     * Followed shows the hollow icon with the "取消" (cancel) label; otherwise the follow icon and
     * the "关注" (follow) label appear in the fixed color #fe8a01.
     */
    public void setState(boolean isFollowed) {
        this.followed = isFollowed;
        if (isFollowed) {
            this.followIcon.setImageDrawable(getResources().getDrawable(R.drawable.article_hollow));
            this.followText.setText("取消");
            this.followText.setTextColor(getResources().getColor(R.color.white3));
            return;
        }
        this.followIcon.setImageDrawable(getResources().getDrawable(R.drawable.article_follow));
        this.followText.setText("关注");
        this.followText.setTextColor(Color.parseColor("#fe8a01"));
    }
}
