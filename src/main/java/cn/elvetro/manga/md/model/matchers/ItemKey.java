package cn.elvetro.manga.md.model.matchers;

import app.util.BukaUtils;

/**
 * Stands for one list item keyed by id. matches checks only the id, and equals compares the id,
 * index, value and every boolean flag.
 */
public class ItemKey implements Matcher2 {
    public int id;
    public int index;
    public boolean hasMore;
    public int value;
    public boolean selected;
    public boolean empty;
    public boolean enabled;

    @Override
    public boolean matches(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof lets subclasses match here, while equals below demands the exact ItemKey
        // class. A subclass instance with the same id can therefore match without being equal.
        if (obj == null || !(obj instanceof ItemKey)) {
            return false;
        }
        ItemKey other = (ItemKey) obj;
        return other.id == id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null
                || ItemKey.class != obj.getClass()) {
            return false;
        }
        ItemKey other = (ItemKey) obj;
        // An item that differs only in selected, empty, enabled, hasMore, index or value still
        // matches but is not equal.
        if (BukaUtils.objectsEqual(this.id, other.id)
                && BukaUtils.objectsEqual(this.hasMore, other.hasMore)
                && BukaUtils.objectsEqual(this.index, other.index)
                && BukaUtils.objectsEqual(this.value, other.value)
                && BukaUtils.objectsEqual(null, null)
                && BukaUtils.objectsEqual(this.selected, other.selected)
                && BukaUtils.objectsEqual(this.empty, other.empty)
                && BukaUtils.objectsEqual(this.enabled, other.enabled)) {
            return true;
        }
        return false;
    }
}
