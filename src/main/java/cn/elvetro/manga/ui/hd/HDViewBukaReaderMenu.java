/*
 * Supplies HD layout resources for the Buka reader menu. The three overrides return HD variants of
 * the menu, top-bar button and menu button layouts, and construction passes straight to
 * ViewBukaReaderMenu.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;

import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewBukaReaderMenu;

public class HDViewBukaReaderMenu extends ViewBukaReaderMenu {
    public HDViewBukaReaderMenu(Context context) {
        super(context);
    }

    @Override
    protected int getMenuLayout() {
        return R.layout.activity_maskview_hd;
    }

    @Override
    protected int getTopBarBtnLayout() {
        return R.layout.btn_viewer_top_menu_hd;
    }

    @Override
    protected int getMenuBtnLayout() {
        return R.layout.btn_viewer_menu_hd;
    }
}
