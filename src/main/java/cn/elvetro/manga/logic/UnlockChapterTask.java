package cn.elvetro.manga.logic;

import org.json.JSONException;
import org.json.JSONObject;

import app.support2.ThreadPoolTask;

/**
 * Tells the server about a rewarded video for a paid chapter (func_unlockables, "video"): flag 0
 * when a watch is asked for, 1 once the video has played; limit is the number of videos that
 * unlock the chapter.
 */
public class UnlockChapterTask extends ThreadPoolTask<Void, Void, String> {
    private final int userId;
    private final int mangaId;
    private final int chapterId;
    private final int flag;
    private final int limit;

    public UnlockChapterTask(int userId, int mangaId, int chapterId, int flag, int limit) {
        this.userId = userId;
        this.mangaId = mangaId;
        this.chapterId = chapterId;
        this.flag = flag;
        this.limit = limit;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            JSONObject req = new JSONObject();
            req.put("f", "func_unlockables");
            req.put("handle", "video");
            req.put("uid", userId);
            req.put("userkey", UserManager.getInstance().getUser().getUserKey());
            req.put("mid", mangaId);
            req.put("cid", chapterId);
            req.put("flag", flag);
            req.put("limit", limit);
            return new MangaApi().postToServer(req.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
