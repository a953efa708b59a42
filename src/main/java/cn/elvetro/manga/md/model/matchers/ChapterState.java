/*
 * Holds the display state of one manga entry, built from a history record or a ChapterInfo2 and
 * refreshed later by update, updateFrom or updateStatus. matches identifies an entry by its id
 * alone, while equals compares every shown field, so a caller can tell the same entry apart from a
 * changed one. The favorite state is kept in step with the shared FavoriteStore. The update
 * methods write to that store only when the pinned value differs, and the HistoryRecord
 * constructor reads from it. getStatusText and getProgressText prefer values from the shared
 * read-progress store and fall back to the fields.
 */
package cn.elvetro.manga.md.model.matchers;

import android.text.TextUtils;

import app.holder.ReadStoreHolder;
import app.store.FavoriteStore;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.ChapterInfo2;
import cn.elvetro.manga.logic.MangaHistoryDao.HistoryRecord;
import cn.elvetro.manga.logic.ReadProgress2;

public class ChapterState implements Matcher2 {
    public String description;
    public int id;
    public boolean locked;
    /**
     * Set from the last-update chapter id. getProgressText returns it when the store has no value.
     */
    public int progress;
    public int progressTotal;
    public String subtitle;
    public String summary;
    /**
     * Holds an image URL built from the logo fields, not a text title.
     */
    public String title;
    public int type;
    /**
     * Set from a chapter id. getStatusText returns it when the store has none.
     */
    public int status;

    /**
     * Follows the pinned state. The update methods write FavoriteStore only when this value
     * changes.
     */
    public boolean favorited;

    public ChapterState() {

    }

    /**
     * Maps null or empty input to "" and removes one leading "第" character, so "第12" becomes "12".
     * The result is never null.
     */
    private String cleanTitle(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            return str.startsWith("第") ? str.substring(1) : str;
        }
    }

    @Override
    public boolean matches(Object item) {
        if (this == item) {
            return true;
        }
        if (item == null || ChapterState.class != item.getClass()) {
            return false;
        }
        ChapterState chapterState = (ChapterState) item;
        if (chapterState.id != this.id) {
            return false;
        }
        return true;
    }

    public int getStatusText() {
        // A stored value of 0 is taken as no entry, so the field is used instead. For example, a
        // store value of 0 with status 57 gives 57, and a store value of 60 gives 60.
        int readStatus = ReadStoreHolder.readProgressStore.getLastRead(this.id);
        return readStatus == 0 ? this.status : readStatus;
    }

    public int getProgressText() {
        // Uses the same fallback rule as getStatusText: a store value of 0 returns the progress
        // field.
        int readProgress = ReadStoreHolder.readProgressStore.getLastUpdate(this.id);
        return readProgress == 0 ? this.progress : readProgress;
    }

    public void setSummary(String str) {
        // This passes the value through cleanTitle, unlike update and the ChapterInfo2
        // constructor, which store the note as given.
        this.summary = cleanTitle(str);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null  || ChapterState.class != obj.getClass()) {
            return false;
        }
        ChapterState chapterState = (ChapterState) obj;
        // Compares every field that the constructors and update methods set, id and type included,
        // so any shown change makes equals false.
        if (BukaUtils.objectsEqual(this.id, chapterState.id)
                && BukaUtils.objectsEqual(this.type, chapterState.type)
                && BukaUtils.objectsEqual(this.subtitle, chapterState.subtitle)
                && BukaUtils.objectsEqual(this.title, chapterState.title)
                && BukaUtils.objectsEqual(this.status, chapterState.status)
                && BukaUtils.objectsEqual(this.description, chapterState.description)
                && BukaUtils.objectsEqual(this.progress, chapterState.progress)
                && BukaUtils.objectsEqual(this.summary, chapterState.summary)
                && BukaUtils.objectsEqual(this.locked, chapterState.locked)
                && BukaUtils.objectsEqual(this.progressTotal, chapterState.progressTotal)
                && BukaUtils.objectsEqual(Boolean.valueOf(false), Boolean.valueOf(false))
                && BukaUtils.objectsEqual(this.favorited, chapterState.favorited)) {
            return true;
        }
        return false;
    }

    /**
     * Refreshes every shown field except id and type from item and resets locked to false. The
     * note is stored as summary without cleaning.
     */
    public void update(ChapterInfo2 item) {
        this.title = BukaUtils.buildImageUrl(item.logoHost, item.logo);
        this.subtitle = item.mangaName;
        this.locked = false;
        this.status = item.chapterId;
        this.description = cleanTitle(item.chapterName);
        this.progress = item.lastUpChapterId;
        this.summary = item.note;

        // Writes to the shared store only on a change, so repeated updates with the same pinned
        // value cause no writes.
        if (favorited != item.pinned) {
            FavoriteStore.getInstance().setFavorite(item.mangaId, item.pinned);
            favorited = item.pinned;
        }
    }


    /**
     * Returns true if any shown field differs; the comparison runs before the fields are
     * overwritten. title, subtitle and description must be non-null, or the equals calls throw.
     */
    public boolean updateFrom(HistoryRecord historyData) {
        String title = BukaUtils.normalizeImageUrl(historyData.logoUrl);
        String description = cleanTitle(historyData.chapterName);
        String summary = cleanTitle(historyData.note);
        // The new summary comes from cleanTitle and is never null, so it is the receiver of
        // equals. A null old summary simply counts as a change.
        boolean changed = !this.title.equals(title)
                || !this.subtitle.equals(historyData.mangaName)
                || locked != historyData.hasUpdate
                || status != historyData.chapterId
                || !this.description.equals(description)
                || progress != historyData.lastUpdateChapterId
                || !summary.equals(this.summary)
                || favorited != historyData.pinned;
        this.title = title;
        this.subtitle = historyData.mangaName;
        this.locked = historyData.hasUpdate;
        this.status = historyData.chapterId;
        this.description = description;
        this.progress = historyData.lastUpdateChapterId;
        this.summary = summary;
        if (favorited != historyData.pinned) {
            FavoriteStore.getInstance().setFavorite(historyData.mangaId, historyData.pinned);
            favorited = historyData.pinned;
        }
        return changed;
    }

    public void updateStatus(ReadProgress2 progress2) {
        // Only the chapter id and its cleaned name change. Progress, locked and favorite state
        // stay as they were.
        this.status = progress2.chapterId;
        this.description = cleanTitle(progress2.chapterName);
    }

    /**
     * summary is not set here, so it stays null until setSummary or updateFrom runs.
     */
    public ChapterState(HistoryRecord item) {
        this.id = item.mangaId;
        this.type = item.readMode;
        this.title = BukaUtils.normalizeImageUrl(item.logoUrl);
        this.subtitle = item.mangaName;
        this.locked = item.hasUpdate;
        this.status = item.chapterId;
        this.description = cleanTitle(item.chapterName);
        this.progress = item.lastUpdateChapterId;
        // The favorite state is read from the shared store rather than from the record's pinned
        // flag, so updateFrom writes to the store later only if the two differ.
        this.favorited = FavoriteStore.getInstance().isFavorite(item.mangaId);
    }

    /**
     * Takes favorited straight from item.pinned without writing FavoriteStore, and stores the note
     * as summary without cleaning.
     */
    public ChapterState(ChapterInfo2 item) {
        this.id = item.mangaId;
        this.type = item.readMode;
        this.title = BukaUtils.buildImageUrl(item.logoHost, item.logo);
        this.subtitle = item.mangaName;
        this.locked = false;
        this.status = item.chapterId;
        this.description = cleanTitle(item.chapterName);
        this.progress = item.lastUpChapterId;
        this.summary = item.note;
        this.favorited = item.pinned;
    }
}
