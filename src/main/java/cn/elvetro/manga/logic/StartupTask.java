package cn.elvetro.manga.logic;

import android.content.Context;

import app.support2.ThreadPoolTask;

/**
 * Run when the home screen opens: at launch the favourites are checked against the server
 * (func_getsimpleinfo) and their update flags set; then the number of manga with an unread
 * update goes to the callback.
 */
public class StartupTask extends ThreadPoolTask<Boolean, Void, Integer> {
    public interface Callback {
        void onStartupFinished(int updateCount);
    }

    private final Context context;

    private Callback callback;

    public StartupTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void execute(boolean fromLaunch) {
        executeOnThreadPool(fromLaunch);
    }

    @Override
    protected Integer doInBackground(Boolean... params) {
        MangaLocalList list = new MangaLocalList();
        if (!list.open(context)) {
            return 0;
        }
        int[] ids = list.getSubscribedIds();
        if (params[0] && ids != null && ids.length > 0) {
            ItemListResult result = new MangaApi().getSimpleInfo(ids);
            if (result != null && result.retCode == 0 && result.items != null) {
                list.beginTransaction();
                try {
                    for (ChapterInfo2 item : result.items) {
                        MangaHistoryDao.HistoryRecord record = list.findByMid(item.mangaId);
                        if (record != null) {
                            list.mergeChapter(record, item);
                        }
                    }
                    list.commitTransaction();
                } finally {
                    list.endTransaction();
                }
            }
        }
        return list.countUpdated();
    }

    @Override
    protected void onPostExecute(Integer updateCount) {
        if (callback != null) {
            callback.onStartupFinished(updateCount);
        }
    }
}
