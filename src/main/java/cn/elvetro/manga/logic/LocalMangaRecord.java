package cn.elvetro.manga.logic;

/**
 * A local manga folder with the chapter last read in it.
 */
public class LocalMangaRecord {
    public String lastReadPath = "";
}
