/*
 * Click handler that ends path editing in the directory picker. It toggles the soft keyboard when
 * the input method is active, clears focus from the path field, hides the footer and puts the
 * current path back into the field.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SelectDirClickListener implements View.OnClickListener {
    final ActivitySelectDir2.EditTextCallback holder;

    SelectDirClickListener(ActivitySelectDir2.EditTextCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) this.holder.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
        this.holder.activity.pathEdit.clearFocus();
        this.holder.activity.footerView.setVisibility(View.GONE);
        this.holder.activity.pathEdit.setText(this.holder.activity.currentPath);
    }
}
