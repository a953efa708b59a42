/*
 * Lists the reading history kept in local storage and lets the user open, remove or clear entries.
 * loadHistory reads records on a thread pool through LoadHistoryTask and replaces the editor's
 * rows in its onPostExecute. Each change, whether a delete from edit mode or the long-press remove
 * entry, goes to MangaLocalList and then calls loadHistory again. Starting a load cancels the
 * previous one, and onDestroy cancels the last.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityMangaHistory extends ActivityMangasEditor {
    public static final int DEFAULT_MODE = 0;
    /**
     * Most recent load; cancelled when a new load starts or the screen closes.
     */
    private LoadHistoryTask loadTask = null;

    /**
     * Opens local storage off the UI thread; a failed open yields null, which shows an empty list.
     */
    private class LoadHistoryTask extends ThreadPoolTask<Void, Void, MangaHistoryDao.HistoryRecord[]> {
        private LoadHistoryTask() {
        }

        @Override
        protected MangaHistoryDao.HistoryRecord[] doInBackground(Void... params) {
            MangaLocalList list = new MangaLocalList();
            if (list.open(ActivityMangaHistory.this)) {
                return list.getHistories();
            }
            return null;
        }

        @Override
        protected void onPostExecute(MangaHistoryDao.HistoryRecord[] value) {
            super.onPostExecute(value);
            ArrayList<ActivityMangasEditor.EditItem> items = new ArrayList<>();
            if (value != null && value.length > 0) {
                for (MangaHistoryDao.HistoryRecord item : value) {
                    ActivityMangasEditor.EditItem editItem = ActivityMangaHistory.this.new EditItem();
                    // position carries the record's readMode, later passed as the type argument to
                    // openMangaDetailByType.
                    editItem.position = item.readMode;
                    editItem.mangaId = item.mangaId;
                    editItem.title = item.mangaName;
                    editItem.imageKey = item.logoUrl;
                    editItem.selected = false;
                    // coverUrl holds the display text resolved from the chapter name and id.
                    editItem.coverUrl = BukaUtils.resolveText(ActivityMangaHistory.this, item.chapterName, item.chapterId);
                    editItem.subtitle = "";
                    editItem.enabled = true;
                    items.add(editItem);
                }
            }
            ActivityMangaHistory.this.setItems(items);
        }
    }

    /**
     * Removes the selected ids with one unsubscribeList call, then reloads; the reload runs even
     * if storage could not be opened.
     */
    @Override
    protected void onDeleteIds(List<Integer> mangaIds) {
        MangaLocalList mList = new MangaLocalList();
        if (mList.open(this)) {
            mList.unsubscribeList(mangaIds);
        }
        loadHistory();
    }

    @Override
    protected void onItemLongClick(int position, final ActivityMangasEditor.EditItem item) {
        AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
        dBuilder.setTitle(item.title);
        // Option indexes follow the manga_history_item_options array: 0 opens details, 1 asks
        // before clearing all history, 2 removes this manga and reloads.
        dBuilder.setItems(R.array.manga_history_item_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        BukaUtils.openMangaDetailByType(ActivityMangaHistory.this, item.position, item.mangaId, ReaderConstants.DEFAULT_TYPE, "");
                        return;
                    case 1:
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMangaHistory.this);
                        builder.setTitle(R.string.menu_manga_clear_all);
                        builder.setMessage(R.string.clear_history_message);
                        // Clearing happens only in MangaHistoryClearListener, after the positive
                        // button is pressed.
                        builder.setPositiveButton(ActivityMangaHistory.this.getString(R.string.btn_ok), new MangaHistoryClearListener(ActivityMangaHistory.this));
                        builder.setNegativeButton(ActivityMangaHistory.this.getString(R.string.btn_cancel), (DialogInterface.OnClickListener) null);
                        builder.show();
                        return;
                    case 2:
                        MangaLocalList mList = new MangaLocalList();
                        if (mList.open(ActivityMangaHistory.this)) {
                            mList.unsubscribe(item.mangaId);
                        }
                        ActivityMangaHistory.this.loadHistory();
                        return;
                    default:
                        return;
                }
            }
        });
        dBuilder.setNegativeButton(R.string.btn_close, (DialogInterface.OnClickListener) null);
        dBuilder.show();
    }

    @Override
    protected void openItem(int position, ActivityMangasEditor.EditItem item) {
        BukaUtils.openMangaDetailByType(this, item.position, item.mangaId, ReaderConstants.DEFAULT_TYPE, "");
    }

    /**
     * Cancels the running load before starting a new one, so only one task is tracked.
     */
    protected void loadHistory() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new LoadHistoryTask();
        this.loadTask.executeOnThreadPool(new Void[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The edit entry is hidden here, and history loads at once rather than waiting for a
        // service.
        setEditEntryVisible(false);
        loadHistory();
        showEmptyText(R.string.no_history);
        setTitleText(R.string.my_history_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }
}
