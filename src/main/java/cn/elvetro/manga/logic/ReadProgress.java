package cn.elvetro.manga.logic;

/**
 * One line of the reading record file: a manga's chapter and page and its read mode. id, total
 * and current are the manga, chapter and page under the names the offline checker reads.
 */
public class ReadProgress {
    public int mangaId = 0;
    public String name = "";
    public int volumeId = 0;
    public int page = 0;
    public int state = 0;
    public int id = 0;
    public int total = 0;
    public int current = 0;

    public ReadProgress(int mangaId, String name, int volumeId, int page, int state) {
        this.mangaId = mangaId;
        this.name = name;
        this.volumeId = volumeId;
        this.page = page;
        this.state = state;
        this.id = mangaId;
        this.total = volumeId;
        this.current = page;
    }
}
