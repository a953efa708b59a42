package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.StartupTask;

/**
 * Gets the result of the start-up check of the main tab host: when favourites have updates and
 * the home page is shown, its favourites are reloaded to show them.
 */
class TabHelper implements StartupTask.Callback {
    final ActivityMain activity;

    TabHelper(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onStartupFinished(int updateCount) {
        if (updateCount > 0 && activity.getCurrentActivity() instanceof ActivityHome) {
            ((ActivityHome) activity.getCurrentActivity()).refreshFavorites();
        }
    }
}
