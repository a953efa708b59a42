package cn.elvetro.manga.logic;

/**
 * One queued row of tbl_sync: a reading position or favourite change of a user that is still to
 * be sent to the server. action 1 records reading, 2 removes the manga from the user's list.
 */
public class SyncRecord {
    public int id;
    public int uid;
    public int mangaId;
    public int chapterId;
    public int pos;
    public int action;
    public String updateTime;

    public SyncRecord(int id, int uid, int mangaId, int chapterId, int pos, int action, String updateTime) {
        this.id = id;
        this.uid = uid;
        this.mangaId = mangaId;
        this.chapterId = chapterId;
        this.pos = pos;
        this.action = action;
        this.updateTime = updateTime;
    }
}
