/*
 * Stores a last-read and a last-update value per comic in the MMKV store read_progress, and
 * imports the SharedPreferences file of the same name once in the background. Each write is
 * filtered by BukaUtils.isMangaFuncType, so a value that fails the check is skipped and the stored
 * one is kept. Reads default to 0.
 */
package app.store;

import android.content.Context;

import app.support.AppConstants;
import app.util.BukaUtils;

import java.util.Locale;

public class ReadProgressStore extends MmkvStore {

    public ReadProgressStore(Context context) {
        super("read_progress");
        if (!isImported()) {
            AppConstants.runInBackground(() -> importPrefs(context, "read_progress"));
        }
    }
    // lastRead 和 lastUpdate 的 key
    public String lastReadKey(int comicId) {
        // For comic 42 the key is last_read_42; lastUpdateKey gives last_update_42.
        return String.format(Locale.getDefault(), "last_read_%d", comicId);
    }
    public String lastUpdateKey(int comicId) {
        return String.format(Locale.getDefault(), "last_update_%d", comicId);
    }
    // lastRead 和 lastUpdate 的 getter 和 setter

    public int getLastRead(int comicId) {
        return getInt(lastReadKey(comicId), 0);
    }
    public int getLastUpdate(int comicId) {
        return getInt(lastUpdateKey(comicId), 0);
    }

    public void setLastRead(int comicId, int lastRead) {
        // A rejected value leaves the earlier one in place rather than clearing it.
        if (BukaUtils.isMangaFuncType(lastRead)) {
            putInt(lastReadKey(comicId), lastRead);
        }
    }
    public void setLastUpdate(int comicId, int lastUpdate) {
        if (BukaUtils.isMangaFuncType(lastUpdate)) {
            putInt(lastUpdateKey(comicId), lastUpdate);
        }
    }
    // 保存进度
    public void saveProgress(int comicId, int lastRead, int lastUpdate) {
        // Each value is checked on its own, so one can be saved while the other is skipped.
        if (BukaUtils.isMangaFuncType(lastRead)) {
            putInt(lastReadKey(comicId), lastRead);
        }
        if (BukaUtils.isMangaFuncType(lastUpdate)) {
            putInt(lastUpdateKey(comicId), lastUpdate);
        }
    }

    // 清除进度
    public void clearProgress(int comicId) {
        // Removes both keys, so later reads for this comic return 0.
        remove(lastReadKey(comicId));
        remove(lastUpdateKey(comicId));
    }

}
