package cn.elvetro.manga.md.model.matchers;

import app.util.BukaUtils;

/**
 * matches uses instanceof, so subclasses with the same id match; equals requires the exact class.
 */
public class ItemKey implements Matcher2 {
    public int id;
    public int index;
    public boolean flag1;
    public int value;
    public boolean flag3;
    public boolean flag4;
    public boolean flag5;

    @Override
    public boolean matches(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof ItemKey)) {
            return false;
        }
        ItemKey other = (ItemKey) obj;
        return other.id == id;
    }

    /**
     * equals is overridden without hashCode, and all fields take part in it.
     */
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
        if (BukaUtils.objectsEqual(this.id, other.id)
                && BukaUtils.objectsEqual(this.flag1, other.flag1)
                && BukaUtils.objectsEqual(this.index, other.index)
                && BukaUtils.objectsEqual(this.value, other.value)
                && BukaUtils.objectsEqual(null, null)
                && BukaUtils.objectsEqual(this.flag3, other.flag3)
                && BukaUtils.objectsEqual(this.flag4, other.flag4)
                && BukaUtils.objectsEqual(this.flag5, other.flag5)) {
            return true;
        }
        return false;
    }
}
