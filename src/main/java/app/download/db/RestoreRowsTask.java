/*
 * Rebuilds the in-memory download caches from every row of the downloader table. For each row,
 * run() builds a c_2 object, may change its state, and then either marks it for cleaning or keeps
 * it. Kept records are stored in the cache map under N1(), and any record whose id is reassigned
 * is also filed under its old id. After the scan, cleanRecords and restoreRecords take the
 * collected lists. Entries whose b1() is false are then pruned from both maps, the callback is
 * notified and updateCaches receives the final maps. ensureReady() must run first, because the
 * query uses the static database it may set.
 */
package app.download.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import app.download.util.DbUtils;

import com.meizu.cloud.pushsdk.b.c.d_2;
import com.ss.android.socialbase.downloader.downloader.b_2;
import com.ss.android.socialbase.downloader.g.c_2;
import com.ss.android.socialbase.downloader.impls.k_2;

import java.util.ArrayList;
import java.util.Iterator;

class RestoreRowsTask implements Runnable {

    final DownloadDbManager manager;
    /**
     * Filled with kept records keyed by N1(). When null, a fresh array is used instead. Every
     * write and the pruning pass lock on it.
     */
    final SparseArray cache;

    final SparseArray others;

    final TaskCallback callback;

    RestoreRowsTask(DownloadDbManager manager, SparseArray cache, SparseArray others, TaskCallback callback) {
        this.manager = manager;
        this.cache = cache;
        this.others = others;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            manager.ensureReady();
            // If ensureReady() leaves the database null, the task returns at once. The callback is
            // then never called and the caches are not updated.
            if (DownloadDbManager.database == null) {
                return;
            }

            SparseArray dbInfos = cache;
            if (dbInfos == null) {
                dbInfos = new SparseArray();
            }

            SparseArray otherDbInfos = others;
            if (otherDbInfos == null) {
                otherDbInfos = new SparseArray();
            }

            // When this is null, every kept row gets a newId of 0.
            k_2 executorGroupManager = b_2.S();
            SparseArray oldIds = new SparseArray();
            ArrayList indexs = new ArrayList<>();
            ArrayList dbInfoList = new ArrayList<>();

            Cursor cursor = null;

            try {
                cursor = DownloadDbManager.database.rawQuery("SELECT * FROM downloader", null);

                while (cursor.moveToNext()) {
                    c_2 dbInfo = new c_2(cursor);
                    int downloadStatus = dbInfo.v2();
                    boolean isMarkPause = downloadStatus == 4 || downloadStatus == 3 || downloadStatus == -1 || downloadStatus == 5 || downloadStatus == 8 || ((downloadStatus == 1 || downloadStatus == 2) && dbInfo.z0() > 0L) ? true : false;
                    if (isMarkPause) {
                        dbInfo.u1(-5);
                    }

                    boolean needClean = false;
                    // A row with an empty g2() or S1() is always cleaned and never reaches the
                    // cache.
                    if (!TextUtils.isEmpty(dbInfo.g2()) && !TextUtils.isEmpty(dbInfo.S1())) {
                        if (dbInfo.v2() == 1 && dbInfo.z0() <= 0L) {
                            needClean = true;
                        } else if (dbInfo.v2() != -3 && dbInfo.v2() != 11 && !dbInfo.a1()) {
                            dbInfo.Y0();
                        }

                        if (dbInfo.v2() == 11) {
                            dbInfo.u1(-5);
                        }

                        // v2() is read again so the check below sees any change made by u1, Y0 or
                        // Z0 above.
                        downloadStatus = dbInfo.v2();
                        String alertPath = dbInfo.g2();
                        String alertName = dbInfo.S1();
                        boolean isAlert = downloadStatus == -3 && !DbUtils.isMatch(alertPath, alertName) ? true : false;
                        if (isAlert) {
                            // The d_2.y(33554432) switch decides the outcome: when it is true, the
                            // mismatching row is cleaned; otherwise Z0() is called on it and it is
                            // kept.
                            if (d_2.y(33554432)) {
                                needClean = true;
                            } else {
                                dbInfo.Z0();
                            }
                        }
                    } else {
                        needClean = true;
                    }

                    if (needClean) {
                        // Cleaned rows are collected with their ids for the cleanRecords and
                        // restoreRecords calls after the scan.
                        indexs.add(dbInfo.N1());
                        dbInfoList.add(dbInfo);
                    } else {
                        int oldId = dbInfo.N1();
                        int newId = 0;
                        if (executorGroupManager != null) {
                            newId = executorGroupManager.a(dbInfo.b2(), dbInfo.g2());
                        }

                        // Example: if N1() is 7 and a() returns 12, Y1(12) is applied and the
                        // record goes into oldIds under key 7. It is then cached under whatever
                        // N1() now returns.
                        if (newId != oldId) {
                            dbInfo.Y1(newId);
                            oldIds.put(oldId, dbInfo);
                        }

                        synchronized (dbInfos) {
                            dbInfos.put(dbInfo.N1(), dbInfo);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Cleanup and restore sit in finally, so rows read before a query failure are
                // still handled.
                DbUtils.closeQuietly(cursor);
                DownloadDbManager.cleanRecords(manager, dbInfoList);
                DownloadDbManager.restoreRecords(manager, dbInfoList, indexs, oldIds, dbInfos, otherDbInfos);

                try {
                    synchronized (dbInfos) {
                        ArrayList delIds = new ArrayList();

                        // Key 0 is skipped. When d_2.y(8192) is true, records whose v2() is -3 are
                        // kept even if b1() is false.
                        for (int i = 0; i < dbInfos.size(); i++) {
                            int key = dbInfos.keyAt(i);
                            if (key != 0) {
                                c_2 dbInfo = (c_2) dbInfos.get(key);
                                if (d_2.y(8192)) {
                                    if (dbInfo != null && !dbInfo.b1() && dbInfo.v2() != -3) {
                                        delIds.add(dbInfo.N1());
                                        otherDbInfos.remove(dbInfo.N1());
                                    }
                                } else if (dbInfo != null && !dbInfo.b1()) {
                                    delIds.add(dbInfo.N1());
                                    otherDbInfos.remove(dbInfo.N1());
                                }
                            }
                        }

                        // Removal waits until after the index walk, because removing inside it
                        // would shift the positions being read.
                        Iterator iterator = delIds.iterator();

                        while (iterator.hasNext()) {
                            int delId = ((Integer) iterator.next()).intValue();
                            dbInfos.remove(delId);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // restored is set only when a callback exists. updateCaches runs in every
                    // case, even after a pruning failure.
                    if (callback != null) {
                        callback.onComplete();
                        manager.restored = true;
                    }
                    manager.updateCaches(dbInfos, otherDbInfos);
                }
            }
        } catch (Throwable e) {
            // Errors from ensureReady or the finally blocks escape unchanged through rethrow.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
