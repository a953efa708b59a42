package cn.elvetro.manga.logic;

/**
 * The local manga folders with the chapter last read in each, in LocalMangaStore's table: the
 * folder path as the manga name, the chapter path as the chapter name.
 */
public class LocalMangaDatabase extends LocalMangaStore {
    public LocalMangaRecord find(String path) {
        ComicTable.ComicRecord record = findByName(path);
        if (record == null) {
            return null;
        }
        LocalMangaRecord result = new LocalMangaRecord();
        result.lastReadPath = record.chapterName;
        return result;
    }

    public boolean add(String path, String lastReadPath) {
        return insertRecord(path, lastReadPath);
    }

    public boolean update(String path, String lastReadPath, int picId) {
        return updateRecord(path, lastReadPath, picId);
    }
}
