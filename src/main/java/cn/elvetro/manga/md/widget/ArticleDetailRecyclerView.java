/*
 * RecyclerView whose two-argument smoothScrollBy does nothing, so animated scrolls requested
 * through that method are dropped while other scrolling works as usual.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ArticleDetailRecyclerView extends RecyclerView {
    @Override
    public void smoothScrollBy(int dx, int dy) {
    }

    public ArticleDetailRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
