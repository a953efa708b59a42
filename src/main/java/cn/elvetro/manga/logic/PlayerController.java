package cn.elvetro.manga.logic;

import app.support2.ThreadPoolTask;

/**
 * Looks up an episode of a video manga (ChapterOrderLoader2: the chapter list and its index) and
 * hands its title and stream addresses to the callback.
 */
public class PlayerController {
    public int mediaId;

    private PlayerCallback callback;

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void load(final int chapterId) {
        final int mid = mediaId;
        new ThreadPoolTask<Void, Void, ChapterOrderLoader2.ChapterResult>() {
            @Override
            protected ChapterOrderLoader2.ChapterResult doInBackground(Void... params) {
                return new ChapterOrderLoader2(mid).loadChapter(chapterId);
            }

            @Override
            protected void onPostExecute(ChapterOrderLoader2.ChapterResult result) {
                if (callback == null) {
                    return;
                }
                if (result == null || result.status != 0 || result.detail == null) {
                    callback.onMediaResolved(result == null ? -1 : result.status, mid, null, null);
                    return;
                }
                MediaInfo info = new MediaInfo();
                info.episodeId = chapterId;
                info.title = result.entry == null ? "" : result.entry.title;
                callback.onMediaResolved(0, mid, info, new UrlResolver(result.detail));
            }
        }.executeOnThreadPool();
    }
}
