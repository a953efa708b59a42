/*
 * Runs once, before the description is first drawn, to learn its real line count. It marks the
 * detail view expandable and shows the expand icon only when the text lays out to more than two
 * lines.
 */
package cn.elvetro.manga.ui;

import android.view.View;
import android.view.ViewTreeObserver;

class DetailPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final ViewDetailInfo detailView;

    DetailPreDrawListener(ViewDetailInfo viewDetailInfo) {
        this.detailView = viewDetailInfo;
    }

    @Override
    public boolean onPreDraw() {
        // done in order to know the actual number of lines
        if (this.detailView.descView.getLineCount() > 2) {
            this.detailView.expandable = true;
            this.detailView.expandIcon.setVisibility(View.VISIBLE);
        } else {
            this.detailView.expandable = false;
            this.detailView.expandIcon.setVisibility(View.GONE);
        }
        this.detailView.descView.setMaxLines(2);
        // Removing itself makes the check one-shot, and returning false cancels this frame so the
        // view redraws with the two-line limit.
        this.detailView.descView.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
    }
}
