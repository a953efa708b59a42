/*
 * Toggles the reader menu on each click, hiding it when visible and showing it otherwise; nothing
 * happens while the reader has no menu.
 */
package cn.elvetro.manga.ui;

import android.view.View;

class ReaderClickListener implements View.OnClickListener {
    final ActivityBukaReader reader;

    ReaderClickListener(ActivityBukaReader reader){
        this.reader = reader;
    }

    public void onClick(View v) {
        if (this.reader.readerMenu != null) {
            if (this.reader.readerMenu.isMenuVisible()) {
                this.reader.readerMenu.hideMenu();
            } else {
                this.reader.readerMenu.showMenu();
            }
        }
    }
}
