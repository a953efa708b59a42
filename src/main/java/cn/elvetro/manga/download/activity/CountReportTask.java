/*
 * Posts a usage count for one chapter to the server through MangaApi. The manga id is read from
 * the activity when run executes, not when the task is built.
 */
package cn.elvetro.manga.download.activity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.elvetro.manga.logic.MangaApi;

class CountReportTask implements Runnable {
    final int chapterId;
    final ActivityAnimatedManga manga;

    CountReportTask(ActivityAnimatedManga manga, int chapterId) {
        this.manga = manga;
        this.chapterId = chapterId;
    }

    @Override 
    public void run() {
        MangaApi mangaApi = new MangaApi();
        int mangaId = this.manga.mangaId;
        int chapterId = this.chapterId;
        String body = "";
        try {
            // The body is a JSON object with f set to func_count, act set to 1, and the manga and
            // chapter ids under mid and cid.
            JSONObject json = new JSONObject();
            json.put("f", "func_count");
            json.put("act", 1);
            json.put("mid", mangaId);
            json.put("cid", chapterId);
            body = json.toString();
        } catch (JSONException ignored) {
        }
        mangaApi.postToServer(body);
    }
}
