/*
 * Records reading progress for one comic. Every update writes the position to the local list and
 * syncs the favourite entry. For a comic found in the library, with a valid login, it also sends
 * throttled records to HistorySyncManager, and flush asks for a full sync under the same
 * conditions. A position is packed as page shifted left 16 bits, OR offset.
 */
package app.reader;

import android.content.Context;

import app.util.BukaUtils;

import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.UserManager;

public class ReadTracker {
    private MangaLocalList store;
    private boolean enabled;
    /**
     * Last position sent to the server; all start at 0, so the first update with a non-zero
     * chapterId sends a record.
     */
    private int comicId, chapterId, lastPage, lastOffset;

    public ReadTracker(Context context, int comicId) {
        this.comicId = comicId;
        store = new MangaLocalList();
        store.open(context);
        // Library membership is checked only here, so a comic added to the library while this
        // tracker exists is never synced by it.
        enabled = BukaUtils.isInLibrary(store, comicId);
    }

    public int getComicId() {
        return comicId;
    }
    public void flush() {
        if (!enabled) return;
        if (UserManager.getInstance().isLoginValid()) {
            HistorySyncManager.getInstance().requestSync();
        }
    }
    public void update(int chapterId, String chapterTitle, int page, int offset) {
        if (enabled && UserManager.getInstance().isLoginValid()) {
            // From page 10, page 14 sends nothing but page 15 does; an offset change needs more
            // than 5, so 6 sends and 5 does not.
            boolean needSync = chapterId != this.chapterId
                || Math.abs(this.lastPage - page) >= 5
                || Math.abs(this.lastOffset - offset) > 5;
            if (needSync) {
                this.chapterId = chapterId;
                this.lastPage = page;
                this.lastOffset = offset;
                // Page 3 with offset 120 packs to (3 << 16) | 120 = 196728; the offset must fit in
                // 16 bits or it overlaps the page bits.
                HistorySyncManager.getInstance().saveRecordAsync(UserManager.getInstance().getUser().getUid(),
                    comicId, chapterId, (page << 16) | offset, 1);
            }
        }
        // Runs on every update, even when logged out or outside the library, and uses the
        // chapterId argument rather than the last synced one.
        store.updateReadProgress(comicId, chapterId, (page << 16) | offset, chapterTitle);
        BukaUtils.syncFavoriteItem(comicId, store, 0);
    }
}
