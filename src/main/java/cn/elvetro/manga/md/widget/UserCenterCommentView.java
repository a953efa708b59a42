/*
 * Shows one comment card: the manga name, a time text, the comment text, a reply count, and a
 * thumbnail grid shown only when thumbnails exist. The constructor sets the background and
 * padding, inflates the content into itself and keeps references to its views; setModel copies a
 * CommentItem into them.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support2.ScreenUtil;
import app.support2.SpanClickMovement;

import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.ui.R;

/**
 * 用户中心中,变长banner视图
 */
public class UserCenterCommentView extends RelativeLayout {

    private TextView titleView;
    private TextView nameView;      // 用户名
    private TextView contentView;   //评论内容
    private TextView countView;     //评论数
    private CommentThumbGridLayout thumbGridLayout; //图片view

    public UserCenterCommentView(Context context, AttributeSet attrs) {
        // The XML attributes are not passed on, so attributes on this view's own tag are not read
        // by the superclass; the background and padding come from the lines below.
        super(context, null);

        this.setBackgroundResource(R.drawable.style_oval_shadow_inner_8dp);
        this.setPadding(ScreenUtil.dpToPx(16.0F, context), ScreenUtil.dpToPx(18.0F, context), 0, ScreenUtil.dpToPx(18.0F, context));

        LayoutInflater.from(context).inflate(R.layout.view_user_center_comment, this, true);

        titleView = (TextView) findViewById(R.id.title);
        nameView = (TextView) findViewById(R.id.user_name);
        contentView = (TextView) findViewById(R.id.text);
        SpanClickMovement.install(contentView);
        countView = (TextView) findViewById(R.id.count);
        thumbGridLayout = (CommentThumbGridLayout) findViewById(R.id.pic_thumb_grid_layout);

    }

    public void setModel(CommentItem model) {
        titleView.setText(model.mangaName);
        nameView.setText(model.timeText);
        // A positive appVersion selects displayText, and otherwise the raw text is used, e.g. an
        // appVersion of 0 shows text.
        CharSequence contentText = model.appVersion > 0 ? model.displayText : model.text;
        contentView.setText(contentText);
        countView.setText(String.valueOf(model.replyCount));

        // A null or empty array hides the grid without calling setPics.
        if (model.thumbnails == null || model.thumbnails.length == 0) {
            thumbGridLayout.setVisibility(View.GONE);
        } else {
            thumbGridLayout.setVisibility(VISIBLE);
            thumbGridLayout.setPics(model.thumbnails);
        }
    }

}
