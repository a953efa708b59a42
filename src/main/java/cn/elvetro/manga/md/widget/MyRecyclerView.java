package cn.elvetro.manga.md.widget;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The scroll overrides only call the superclass, so behaviour matches RecyclerView.
 */
public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context paramContext,
                          AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    public void scrollBy(int paramInt1, int paramInt2) {
        super.scrollBy(paramInt1, paramInt2);
    }

    @Override
    public void scrollTo(int paramInt1, int paramInt2) {
        super.scrollTo(paramInt1, paramInt2);
    }
}
