package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Told which entry of a drop-down list was picked.
 */
public interface DropDownListener {
    void onDropdownItemSelected(View view, int id);
}
