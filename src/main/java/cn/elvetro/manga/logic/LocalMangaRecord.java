package cn.elvetro.manga.logic;

public class LocalMangaRecord {
    public String lastReadPath = "";
}
