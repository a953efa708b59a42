/*
 * Option list handler for one local manga entry. Index 0 opens the entry and index 1 deletes it,
 * both through static methods of the grid; any other index does nothing.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.FileEntry;

class LocalMangaGridListener implements DialogInterface.OnClickListener {
    final HDViewLocalMangaGrid grid;
    final FileEntry item;

    LocalMangaGridListener(HDViewLocalMangaGrid grid, FileEntry item) {
        this.grid = grid;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                HDViewLocalMangaGrid.openManga(this.grid, this.item);
                return;
            case 1:
                HDViewLocalMangaGrid.deleteManga(this.grid, this.item);
                return;
            default:
                return;
        }
    }
}
