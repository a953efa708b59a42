/*
 * Stands for one manga item keyed by id, with a name, an image label, a count and a selection
 * flag. matches needs the exact class and the same id. equals also compares label, name, selected
 * and count.
 */
package cn.elvetro.manga.md.model.matchers;

import app.util.BukaUtils;

import cn.elvetro.manga.logic.MangaHistoryDao.HistoryRecord;

public class ItemState implements Matcher2 {
    public int count;
    public int id;
    public String label;
    public String name;
    public boolean selected;
    public int type;

    public ItemState() {

    }

    @Override
    public boolean matches(Object item) {
        if (this == item) {
            return true;
        }
        if (item == null || ItemState.class != item.getClass()) {
            return false;
        }
        ItemState other = (ItemState) item;
        return other.id == this.id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null
                || obj.getClass() != ItemState.class) {
            return false;
        }
        ItemState other = (ItemState) obj;
        // type is not compared, so two states that differ only in read mode are equal.
        if (!BukaUtils.objectsEqual(this.id, other.id)
                || !BukaUtils.objectsEqual(this.label, other.label)
                || !BukaUtils.objectsEqual(this.name, other.name)
                || !BukaUtils.objectsEqual(this.selected, other.selected)
                || !BukaUtils.objectsEqual(this.count, other.count)) {
            return false;
        }
        return true;
    }


    /**
     * Fills only type, id, name and label. count stays 0 and selected stays false until set
     * directly.
     */
    public ItemState(HistoryRecord historyData) {
        this.type = historyData.readMode;
        this.id = historyData.mangaId;
        this.name = historyData.mangaName;
        // label holds the normalized image URL, not text.
        this.label = BukaUtils.normalizeImageUrl(historyData.logoUrl);
    }
}
