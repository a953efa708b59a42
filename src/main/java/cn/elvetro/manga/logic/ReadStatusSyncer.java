/*
 * Refreshes the locally stored reading history against the server in batches of 50 manga ids and
 * reports the merged records to a SyncListener. requestSync either runs doSync on the calling
 * thread or hands it to a background SyncTask, whose callbacks deliver the start and finish
 * events. doSync merges each batch inside a local transaction, sends that batch's changed records,
 * then sends every matched record. batchCount, successCount and hasUpdates are fields shared
 * between doSync and the finish callback, which reads them once the sync is over.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.util.SparseArray;

import app.support.AppConstants;
import app.support2.ThreadPoolTask;

public class ReadStatusSyncer {

    private Context context = null;

    /**
     * Set once any merge reports a change; doSync does not reset it, so on a reused instance it
     * keeps a true from an earlier sync.
     */
    private boolean hasUpdates = false;

    private int batchCount = 0;

    /**
     * Counts batches whose response succeeded; like hasUpdates, it only grows across syncs on the
     * same instance.
     */
    private int successCount = 0;

    private SyncListener listener = null;

    private SyncTask task = null;

    public ReadStatusSyncer(Context context) {
        this.context = context;
    }

    /**
     * Returns early, with no listener calls, when the ids are null or empty, when the local list
     * cannot open, or when it holds no history records; requestSync still sends onSyncFinished
     * afterwards.
     */
    private void doSync(int[] mangaIds, boolean notifiable) {
        if (mangaIds == null || mangaIds.length < 1) {
            return;
        }

        MangaApi requester = new MangaApi();
        MangaLocalList local = new MangaLocalList();
        if (!local.open(context)) {
            return;
        }

        MangaHistoryDao.HistoryRecord[] records = local.getAll();
        if (records == null || records.length < 1) {
            return;
        }

        ChapterInfo2[] itemArray;
        SparseArray<MangaHistoryDao.HistoryRecord> results = new SparseArray<MangaHistoryDao.HistoryRecord>();

        // Ceiling division: 120 ids give 119 / 50 + 1 = 3 batches of 50, 50 and 20 ids; 50 ids
        // give exactly one batch.
        batchCount = (mangaIds.length - 1) / 50 + 1;
        for (int i = 0; i < batchCount; i++) {
            // Cancellation is checked only between batches and only on the background path; the
            // synchronous path has no task to cancel.
            if (notifiable && task != null && task.isCancelled()) {
                break;
            }

            int start = 50 * i;
            int len = Math.min(50, mangaIds.length - start);
            int[] ids = new int[len];
            System.arraycopy(mangaIds, start + 0, ids, 0, len);

            // A null response is retried once; if it is still null, this batch merges nothing and
            // does not count as a success.
            ItemListResult response = requester.getSimpleInfo(ids);
            if (response == null) {
                response = requester.getSimpleInfo(ids);
            }

            final SparseArray<MangaHistoryDao.HistoryRecord> updates = new SparseArray<MangaHistoryDao.HistoryRecord>();
            // A batch counts as a success only with retCode 0 and at least one item; retCode 0
            // with no items does not increment successCount.
            if (response != null && response.retCode == 0 && response.items.length > 0) {
                successCount++;
                local.beginTransaction();
                try {
                    // Each local record is matched against this batch's items by manga id; records
                    // whose id is not in the batch find no match, and the first match is merged
                    // before the inner loop stops.
                    for (MangaHistoryDao.HistoryRecord record : records) {
                        itemArray = response.items;
                        int itemCount = itemArray.length;
                        for (int j = 0; j < itemCount; j++) {
                            ChapterInfo2 item = itemArray[j];
                            if (item.mangaId != record.mangaId) {
                                continue;
                            }

                            // mergeChapter reports whether the record changed; only changed
                            // records go into updates, but every matched record, changed or not,
                            // goes into results.
                            boolean autoed = local.mergeChapter(record, item);
                            hasUpdates = autoed || hasUpdates;
                            record.note = item.note;
                            if (autoed) {
                                updates.put(item.mangaId, record);
                            }
                            results.put(item.mangaId, record);
                            break;
                        }
                    }

                    // The finally block runs endTransaction even when a merge throws, so the
                    // transaction opened above is closed on every way out of the try.
                    local.commitTransaction();

                } finally {
                    local.endTransaction();
                }
            }

            // On the background path, listener calls are posted to the UI thread. updates is a new
            // final map for each batch, so each posted runnable sees only its own batch. A batch
            // with no changes produces no onBatchSynced call.
            if (notifiable) {
                AppConstants.runOnUiThread(() -> {

                    if (listener != null && updates.size() > 0) {
                        listener.onBatchSynced(updates);
                    }
                });
            } else {
                if (listener != null && updates.size() > 0) {
                    listener.onBatchSynced(updates);
                }
            }
        }

        // results gathers matches from every batch, so onSyncResult fires once with the whole set,
        // even when that set is empty.
        if (notifiable) {
            AppConstants.runOnUiThread(() -> {
                if (listener != null) {
                    listener.onSyncResult(results);
                }
            });

        } else {
            if (listener != null) {
                listener.onSyncResult(results);
            }
        }
    }

    /**
     * Returns false when no background task was ever created.
     */
    public boolean cancelSync(boolean mayInterruptIfRunning) {
        return task != null && task.cancel(mayInterruptIfRunning);
    }

    /**
     * With synced true, the whole sync runs on the calling thread, with onSyncStart and
     * onSyncFinished called directly around it. With false, one SyncTask is reused for the
     * instance, created the first time it is needed.
     */
    public void requestSync(int[] mangaIds, boolean synced) {
        if (synced) {
            if (listener != null) {
                listener.onSyncStart();
            }

            doSync(mangaIds, false);

            if (listener != null) {
                listener.onSyncFinished(batchCount, successCount, hasUpdates);
            }
        } else {
            if (task == null) {
                task = new SyncTask();
            }

            task.executeOnThreadPool(new int[][]{mangaIds});
        }
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    private class SyncTask extends ThreadPoolTask {

        @Override
        protected Object doInBackground(Object[] args) {
            // The ids arrive as the single element of an int[][] argument.
            int[][] params = (int[][]) args;
            if (params != null && params.length >= 1) {
                doSync(params[0], true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object value) {
            // doInBackground always returns null, so this cast cannot fail.
            Void result = (Void) value;
            super.onPostExecute(result);

            // Reads the shared counters after doSync has finished on the worker thread.
            if (listener != null) {
                listener.onSyncFinished(batchCount, successCount, hasUpdates);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (listener != null) {
                listener.onSyncStart();
            }
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            // Forwards only the first array, and only when it is non-null and non-empty, to
            // onSyncResult.
            @SuppressWarnings("unchecked")
            SparseArray<MangaHistoryDao.HistoryRecord>[] values = (SparseArray<MangaHistoryDao.HistoryRecord>[]) progress;

            super.onProgressUpdate(values);
            if (values == null || values.length <= 0 || values[0] == null || values[0].size() == 0) {
                return;
            }

            if (listener != null) {
                listener.onSyncResult(values[0]);
            }
        }

        SyncTask() {
        }
    }

    /**
     * onBatchSynced receives the records changed in one batch and onSyncResult every record
     * matched in the whole sync. onSyncFinished receives the batch count, the success count and
     * the change flag.
     */
    public interface SyncListener {
        void onSyncStart();

        void onSyncResult(SparseArray<MangaHistoryDao.HistoryRecord> results);

        void onBatchSynced(SparseArray<MangaHistoryDao.HistoryRecord> updates);

        void onSyncFinished(int batchCount, int successCount, boolean hasUpdates);
    }
}
