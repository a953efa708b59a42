package cn.elvetro.manga.md.model.matchers;

import app.util.CommonUtils;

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
        if (CommonUtils.safeEquals(this.id, other.id)
                && CommonUtils.safeEquals(this.flag1, other.flag1)
                && CommonUtils.safeEquals(this.index, other.index)
                && CommonUtils.safeEquals(this.value, other.value)
                && CommonUtils.safeEquals(null, null)
                && CommonUtils.safeEquals(this.flag3, other.flag3)
                && CommonUtils.safeEquals(this.flag4, other.flag4)
                && CommonUtils.safeEquals(this.flag5, other.flag5)) {
            return true;
        }
        return false;
    }
}
