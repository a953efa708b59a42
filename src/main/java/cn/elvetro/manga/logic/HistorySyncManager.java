package cn.elvetro.manga.logic;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support.AppConstants;
import app.util.BukaUtils;

/**
 * Keeps the signed-in user's reading history and favourites in step with the server. Local
 * changes are queued in tbl_sync (SyncRecordDao); requestSync sends the queue with
 * func_userfavorlist2, drops the rows the server took, adds the server's favourites to the local
 * shelf, and reports the server's reading positions, the removed manga and fresh manga info to the
 * listeners on the UI thread; onSyncError with code 0 tells them the sync has ended.
 */
public class HistorySyncManager {

    public interface SyncListener {
        void onRunningChanged(boolean running);

        void onItemsUpdated(SparseArray<ReadProgress2> progressMap);

        void onItemsSynced(SparseArray<ChapterInfo2> itemMap);

        void onItemsRemoved(List<Integer> mangaIdList);

        void onSyncError(int errorCode, String errorMessage, boolean unlogIn);
    }

    private static HistorySyncManager instance = new HistorySyncManager();

    private Context context;

    private final List<SyncListener> listeners = new ArrayList<SyncListener>();

    private boolean running = false;

    private boolean pending = false;

    public static HistorySyncManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(SyncListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(SyncListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Queues one change and starts a sync. pos packs the page and clip of the reading position.
     */
    public void addRecord(int uid, int mangaId, int chapterId, int pos, int action) {
        if (queue(new SyncRecord[]{new SyncRecord(-1, uid, mangaId, chapterId, pos, action, "")})) {
            requestSync();
        }
    }

    public void saveRecordAsync(final int uid, final int mangaId, final int chapterId, final int pos, final int action) {
        new Thread() {
            @Override
            public void run() {
                addRecord(uid, mangaId, chapterId, pos, action);
            }
        }.start();
    }

    public void addRecords(SyncRecord[] records) {
        if (queue(records)) {
            requestSync();
        }
    }

    /**
     * Queues every manga of the local history for the user, so that the whole history reaches the
     * server on the next sync.
     */
    public void queueAllHistory(int uid) {
        if (uid <= 0) {
            return;
        }
        MangaLocalList local = new MangaLocalList();
        if (!local.open(context)) {
            return;
        }
        MangaHistoryDao.HistoryRecord[] histories = local.getAll();
        if (histories == null || histories.length == 0) {
            return;
        }
        SyncRecord[] records = new SyncRecord[histories.length];
        for (int i = 0; i < histories.length; i++) {
            MangaHistoryDao.HistoryRecord h = histories[i];
            records[i] = new SyncRecord(-1, uid, h.mangaId, h.chapterId, h.clipId, 1, "");
        }
        addRecords(records);
    }

    private synchronized boolean queue(SyncRecord[] records) {
        if (context == null || records == null || records.length == 0) {
            return false;
        }
        SyncRecordDao dao = new SyncRecordDao();
        if (!dao.open(context)) {
            return false;
        }
        boolean queued = false;
        dao.beginTransaction();
        try {
            for (SyncRecord record : records) {
                if (record.uid <= 0) {
                    continue;
                }
                SyncRecord old = dao.findRecord(record.mangaId, record.uid);
                boolean ok;
                if (old != null && old.action == record.action) {
                    ok = dao.updateRecord(record.uid, record.mangaId, record.chapterId, record.pos);
                } else {
                    if (old != null) {
                        dao.deleteRecords(new int[]{old.id});
                    }
                    ok = dao.insertRecord(record.uid, record.mangaId, record.chapterId, record.pos, record.action);
                }
                queued = ok || queued;
            }
            dao.setTransactionSuccessful();
        } finally {
            dao.endTransaction();
            dao.close();
        }
        return queued;
    }

    /**
     * Starts a sync unless one is running; a request during a run makes it run once more.
     */
    public void requestSync() {
        synchronized (this) {
            if (running) {
                pending = true;
                return;
            }
            running = true;
            pending = false;
        }
        notifyRunning(true);
        new Thread() {
            @Override
            public void run() {
                do {
                    synchronized (HistorySyncManager.this) {
                        pending = false;
                    }
                    doSync();
                } while (pending);
                synchronized (HistorySyncManager.this) {
                    running = false;
                }
                notifyRunning(false);
            }
        }.start();
    }

    public boolean isRunning() {
        return running;
    }

    private void doSync() {
        UserManager um = UserManager.getInstance();
        if (context == null || !um.isLoginValid()) {
            notifyError(-1, "", true);
            return;
        }
        int uid = um.getUser().getUserId();

        SyncRecord[] records = null;
        SyncRecordDao dao = new SyncRecordDao();
        if (dao.open(context)) {
            records = dao.findAllRecords();
            dao.close();
        }

        JSONArray edits = new JSONArray();
        List<Integer> sentIds = new ArrayList<Integer>();
        List<Integer> removed = new ArrayList<Integer>();
        if (records != null) {
            try {
                for (SyncRecord record : records) {
                    if (record.uid != uid) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("mid", record.mangaId);
                    item.put("cid", record.chapterId);
                    item.put("pic", record.pos);
                    item.put("op", record.action);
                    item.put("opertime", record.updateTime);
                    edits.put(item);
                    sentIds.add(record.id);
                    if (record.action == 2) {
                        removed.add(record.mangaId);
                    }
                }
            } catch (JSONException e) {
                return;
            }
        }

        ItemPageResult result = new MangaApi().getFavorListWithEdits(um.getUser().getUserKey(),
                edits.length() > 0 ? edits : null, true, um.getUser().getChapterCount(), um.getUser().getToken());
        if (result == null) {
            notifyError(-1, "", false);
            return;
        }
        if (result.retCode != 0) {
            notifyError(result.retCode, result.msg, false);
            return;
        }

        synchronized (this) {
            if (!sentIds.isEmpty() && dao.open(context)) {
                // rows changed by queue while the request was out stay for the next run
                SyncRecord[] current = dao.findAllRecords();
                List<Integer> doneIds = new ArrayList<Integer>();
                if (current != null) {
                    for (SyncRecord now : current) {
                        for (SyncRecord sent : records) {
                            if (sent.id == now.id && sentIds.contains(now.id) && sent.chapterId == now.chapterId
                                    && sent.pos == now.pos && sent.action == now.action) {
                                doneIds.add(now.id);
                            }
                        }
                    }
                }
                int[] ids = new int[doneIds.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = doneIds.get(i);
                }
                if (ids.length > 0) {
                    dao.deleteRecords(ids);
                }
                dao.close();
            }
        }

        final SparseArray<ReadProgress2> progressMap = new SparseArray<ReadProgress2>();
        if (result.items != null) {
            for (ReadProgress2 progress : result.items) {
                progressMap.put(progress.mangaId, progress);
            }
        }
        final List<Integer> removedIds = removed;
        AppConstants.runOnUiThread(() -> {
            for (SyncListener l : copyListeners()) {
                l.onItemsUpdated(progressMap);
                if (!removedIds.isEmpty()) {
                    l.onItemsRemoved(removedIds);
                }
            }
        });

        boolean added = false;
        if (progressMap.size() > 0) {
            int[] mids = new int[progressMap.size()];
            for (int i = 0; i < mids.length; i++) {
                mids[i] = progressMap.keyAt(i);
            }
            ItemListResult info = new MangaApi().getSimpleInfo(mids);
            if (info != null && info.retCode == 0 && info.items != null) {
                final SparseArray<ChapterInfo2> itemMap = new SparseArray<ChapterInfo2>();
                MangaLocalList favorites = new MangaLocalList();
                boolean opened = favorites.open(context);
                for (ChapterInfo2 item : info.items) {
                    itemMap.put(item.mangaId, item);
                    // the server's favourites join the local shelf, which the tablet's grid reads
                    if (opened && !favorites.isFavorite(item.mangaId)) {
                        ReadProgress2 progress = progressMap.get(item.mangaId);
                        added = BukaUtils.addFavoriteCore(favorites, item.mangaId, item.mangaName, progress.chapterId, "",
                                progress.picId, item.logoUrl, item.lastChapterId, null, null, null, item.readMode, 0, false) || added;
                    }
                }
                AppConstants.runOnUiThread(() -> {
                    // each listener gets its own copy: the favourites adapter takes the entries it
                    // knows out of the map it is given, on its own thread
                    for (SyncListener l : copyListeners()) {
                        l.onItemsSynced(itemMap.clone());
                    }
                });
            }
        }
        // code 0 ends the sync: the shelves stop their loading and reload from the database when
        // favourites were added
        notifyError(0, result.msg, added);
    }

    private List<SyncListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<SyncListener>(listeners);
        }
    }

    private void notifyRunning(final boolean running) {
        AppConstants.runOnUiThread(() -> {
            for (SyncListener l : copyListeners()) {
                l.onRunningChanged(running);
            }
        });
    }

    private void notifyError(final int code, final String msg, final boolean unlogIn) {
        AppConstants.runOnUiThread(() -> {
            for (SyncListener l : copyListeners()) {
                l.onSyncError(code, msg, unlogIn);
            }
        });
    }
}
