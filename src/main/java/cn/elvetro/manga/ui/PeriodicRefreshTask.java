/*
 * Runnable that refreshes the ViewReadInfo time and then reposts itself on that view's handler
 * every 60 seconds.
 */
package cn.elvetro.manga.ui;

class PeriodicRefreshTask implements Runnable {
    final ViewReadInfo info;

    PeriodicRefreshTask(ViewReadInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        info.updateTime();
        info.handler.postDelayed(this, 60000L);
    }
}
