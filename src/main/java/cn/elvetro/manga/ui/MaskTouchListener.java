package cn.elvetro.manga.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the mask closes the suggestions and the mask.
 */
class MaskTouchListener implements View.OnTouchListener {
    final ActivitySearch2 activity;

    MaskTouchListener(ActivitySearch2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.hideAutoComplete();
        activity.hideMask();
        return true;
    }
}
