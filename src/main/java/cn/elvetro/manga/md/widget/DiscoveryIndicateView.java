/*
 * An IndicateView whose cells are DiscoveryIndicateCellViews that share the width equally. Because
 * every cell is that type, setCellIndicateVisible can cast a cell and toggle its marker.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DiscoveryIndicateView extends IndicateView {
    public DiscoveryIndicateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setCellIndicateVisible(int index, boolean isVisible) {
        // An index at or past the cell count is ignored.
        if (index < this.cells.size()) {
            ((DiscoveryIndicateCellView) this.cells.get(index)).setIndicateViewVisible(isVisible);
        }
    }

    @Override
    protected IndicateCellView getCellView() {
        DiscoveryIndicateCellView discoveryIndicateCellView = new DiscoveryIndicateCellView(getContext(), null);
        // Width 0 with weight 1 splits the available width evenly among the cells; -1 is
        // MATCH_PARENT for the height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1);
        layoutParams.weight = 1.0f;
        discoveryIndicateCellView.setLayoutParams(layoutParams);
        return discoveryIndicateCellView;
    }
}
