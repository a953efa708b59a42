/*
 * A click closes the picture picker.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class SelectPicCloseListener implements View.OnClickListener {
    final ActivitySelectPic picker;

    SelectPicCloseListener(ActivitySelectPic picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        this.picker.finish();
    }
}
