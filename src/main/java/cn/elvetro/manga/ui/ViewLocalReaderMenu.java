/*
 * Extends the reader menu with three buttons, added in initView after the base menu's own setup.
 * The three arrays are read in parallel, so index i supplies one button's id, label and icon, and
 * they must stay the same length.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;

public class ViewLocalReaderMenu extends ViewReaderMenu {
    private static final int[] menuIds = {204, 203, 202};
    private static final int[] menuIconIds = {
        R.drawable.icon_zoom_adjust_24dp,
        R.drawable.icon_double_row_24dp,
        R.drawable.icon_sliders_24dp
    };
    private static final int[] menuTextIds = {
        R.string.reader_menu_option,
        R.string.reader_menu_orientation,
        R.string.reader_menu_pageflow
    };

    public ViewLocalReaderMenu(Context context) {
        super(context);
    }

    public ViewLocalReaderMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLocalReaderMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        super.initView();

        // Example: index 0 adds a button with id 204, the option label and the zoom icon.
        for (int i = 0; i < menuIds.length; i++) {
            addMenuButton(menuIds[i], menuTextIds[i], menuIconIds[i]);
        }
    }
}
