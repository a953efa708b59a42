/*
 * Placeholder shown when an article has no comments: it inflates its layout into a horizontally
 * centered vertical LinearLayout with 40dp of bottom padding.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.support2.ScreenUtil;

import cn.elvetro.manga.ui.R;

public class ArticleDetailNullCommentView extends LinearLayout {
    public ArticleDetailNullCommentView(Context context, AttributeSet attrs) {
        // Passes null instead of attrs, so XML attributes on this view are not applied by the
        // superclass.
        super(context, null);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, 0, 0, ScreenUtil.dpToPx(40.0f, context));
        LayoutInflater.from(context).inflate(R.layout.layout_article_detail_null_comment, this, true);
    }
}
