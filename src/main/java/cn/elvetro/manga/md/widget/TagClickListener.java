/*
 * Click handler bound to one tag string that passes it to the flow layout's tag listener. Clicks
 * are ignored while no listener is set.
 */
package cn.elvetro.manga.md.widget;

import android.view.View;

class TagClickListener implements View.OnClickListener {
    final ArticleDetailTagFlowLayout tagLayout;
    final String tag;

    TagClickListener(ArticleDetailTagFlowLayout tagLayout, String tag) {
        this.tagLayout = tagLayout;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        // The listener is read on each click, so one set after this handler was created is still
        // used.
        if (this.tagLayout.tagListener != null) {
            this.tagLayout.tagListener.onTagClicked(this.tag);
        }
    }
}
