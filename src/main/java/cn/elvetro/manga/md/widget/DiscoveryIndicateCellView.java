/*
 * An indicator cell whose layout contains a marker view that callers show or hide. Hiding uses
 * INVISIBLE, so the cell keeps its size.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DiscoveryIndicateCellView extends IndicateCellView {
    private View indicateView;

    @Override
    protected int getLayoutId() {
        return R.layout.chapter_indicate_view_cell;
    }

    public DiscoveryIndicateCellView(Context context, AttributeSet attributeSet) {
        super(context, null);
        this.indicateView = findViewById(R.id.indicate);
    }

    public void setIndicateViewVisible(boolean isVisible) {
        if (isVisible) {
            this.indicateView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so toggling it does not shift
            // the cell's layout.
            this.indicateView.setVisibility(View.INVISIBLE);
        }
    }
}
