/*
 * Runnable that turns a clicked reader-menu view into a command index for the menu's
 * IndexListener: the manga-info item sends 100, the tips button 101, and any other view with an
 * Integer tag sends that tag.
 */
package cn.elvetro.manga.ui;

import android.view.View;

import cn.elvetro.manga.logic.IndexListener;

class MenuItemClickRunnable implements Runnable {
    final ViewReaderMenu menu;
    final View view;

    MenuItemClickRunnable(ViewReaderMenu menu, View view) {
        this.menu = menu;
        this.view = view;
    }

    @Override
    public void run() {
        ViewReaderMenu viewReaderMenu = menu;
        IndexListener listener = viewReaderMenu.commandListener;
        // With no listener set, the click is dropped.
        if (listener == null)
            return;

        if (view == viewReaderMenu.menuMangaInfo) {
            listener.onIndexChanged(100);
        } else if (view == viewReaderMenu.menuTipsButton) {
            listener.onIndexChanged(101);
        } else if (view != null && view.getTag() instanceof Integer) {
            menu.commandListener.onIndexChanged((Integer) view.getTag());
        }
    }
}
