/*
 * Task that sends white to the title view's listener; the listener must already be set, because it
 * is not null-checked here.
 */
package cn.elvetro.manga.md.widget;

import butterknife.R;

class TitleColorRunnable implements Runnable {
    final UserCenterTitleView titleView;

    TitleColorRunnable(UserCenterTitleView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void run() {
        titleView.listener.onAction(titleView.getResources().getColor(R.color.white));
    }
}
