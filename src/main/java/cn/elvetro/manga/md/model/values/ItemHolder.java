package cn.elvetro.manga.md.model.values;

import cn.elvetro.manga.md.db.sys_msg.SystemMessage;

/**
 * Wraps one SystemMessage reference, stored as given in a public field.
 */
public class ItemHolder {
    public SystemMessage item;

    public ItemHolder(SystemMessage theItem) {
        this.item = theItem;
    }
}
