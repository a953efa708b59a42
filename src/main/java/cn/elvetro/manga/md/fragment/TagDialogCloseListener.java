/*
 * Click handler that dismisses the add-tag dialog it was built with.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;

/** Dismisses the FragmentNewDetailAddTag dialog on click */
class TagDialogCloseListener implements View.OnClickListener {
    final FragmentNewDetailAddTag dialog;

    TagDialogCloseListener(FragmentNewDetailAddTag dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
