package cn.elvetro.manga.ui;

import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.RequestData_Search;

/**
 * Loads the next page of a ViewNetMangaList through its listener, which builds and runs the
 * request from the last manga shown, and adds the new manga on the UI thread.
 */
class NetMangaLoadTask extends ThreadPoolTask<Object, Void, RequestData_Search> {
    final ViewNetMangaList list;

    NetMangaLoadTask(ViewNetMangaList list) {
        this.list = list;
    }

    void start(Object... params) {
        executeOnThreadPool(params);
    }

    @Override
    protected void onPreExecute() {
        list.loading = true;
        if (list.pageIndex > 0)
            list.setNextBtnStatus(1);
    }

    @Override
    protected RequestData_Search doInBackground(Object... params) {
        ViewNetMangaListener listener = list.listener;
        if (listener == null)
            return null;
        int lastMangaId = list.items.isEmpty() ? 0
                : ((NetMangaItem) list.items.get(list.items.size() - 1)).mangaId;
        return listener.createRequestData(lastMangaId, 0);
    }

    @Override
    protected void onCancelled() {
        list.loading = false;
    }

    @Override
    protected void onPostExecute(RequestData_Search result) {
        list.loading = false;
        if (result == null || result.retCode != 0) {
            list.showError(0);
            return;
        }
        if (result.items != null) {
            for (MangaInfo info : result.items) {
                if (list.indexOfId(info.mid) == -1)
                    list.items.add(new NetMangaItem(info.mid, info.type & 3, info.name, info.logo));
            }
        }
        list.pageIndex++;
        list.setHasNext(result.hasNext);
        list.notifyDataChanged();
        if (list.completedListener != null)
            list.completedListener.onSortLoaded(list.sort, list.pageIndex == 1);
    }
}
