package cn.elvetro.manga.md.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Takes the touches on the empty message, so they do not reach the list behind it.
 */
class EmptyViewTouchListener implements View.OnTouchListener {
    final RecyclerViewEmptyView view;

    EmptyViewTouchListener(RecyclerViewEmptyView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
