/*
 * RecyclerView subclass that can be inflated from layout XML through its two-argument constructor;
 * its scroll overrides only pass through to the superclass.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
}
