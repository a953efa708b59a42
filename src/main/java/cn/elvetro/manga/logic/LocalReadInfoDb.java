package cn.elvetro.manga.logic;

/**
 * Where the reading of a local picture folder stopped: the folder path as the manga name, the
 * file as the chapter name, and the page.
 */
public class LocalReadInfoDb extends ComicTable {
    public LocalReadInfoDb() {
        super("tbl_manga_local");
    }

    public LocalReadInfo queryRecord(String path) {
        ComicTable.ComicRecord record = findByName(path);
        if (record == null) {
            return null;
        }
        LocalReadInfo info = new LocalReadInfo();
        info.path = record.mangaName;
        info.fileName = record.chapterName;
        info.page = record.picId;
        return info;
    }
}
