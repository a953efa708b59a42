package cn.elvetro.manga.ui;

import android.view.View;

/**
 * An entry of a drop-down list: closes the list and reports the entry's id.
 */
class ItemClickListener implements View.OnClickListener {
    final ViewDropdownList list;
    final int id;

    ItemClickListener(ViewDropdownList list, int id) {
        this.list = list;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        list.hide();
        if (list.dropDownListener != null) {
            list.dropDownListener.onDropdownItemSelected(v, id);
        }
    }
}
