package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Makes sure a pop-up that is not shown is off the screen.
 */
class HideRunnable implements Runnable {
    final ViewPop pop;

    HideRunnable(ViewPop pop) {
        this.pop = pop;
    }

    @Override
    public void run() {
        if (!pop.isPopShown()) {
            pop.setVisibility(View.GONE);
        }
    }
}
