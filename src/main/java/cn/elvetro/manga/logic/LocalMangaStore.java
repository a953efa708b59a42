/*
 * ComicTable bound to the tbl_manga_local table. Each override only calls the parent, so the
 * behaviour is ComicTable's, applied to that table.
 */
package cn.elvetro.manga.logic;

import android.content.Context;

public class LocalMangaStore extends ComicTable {
    public LocalMangaStore() {
        super("tbl_manga_local");
    }

    @Override
    public boolean insertRecord(String mangaName, String chapterName) {
        return super.insertRecord(mangaName, chapterName);
    }

    @Override
    public boolean open(Context context) {
        return super.open(context);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public ComicTable.ComicRecord findByName(String name) {
        return super.findByName(name);
    }
}
