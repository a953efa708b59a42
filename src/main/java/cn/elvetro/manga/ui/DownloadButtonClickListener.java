package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.Button;

import cn.elvetro.manga.logic.AppItem;

/**
 * The download button of an app row, whose tag is the row's app: moves the app to its next
 * download state and shows it on the row.
 */
class DownloadButtonClickListener implements View.OnClickListener {
    final ActivityRelatedRecom activity;

    DownloadButtonClickListener(ActivityRelatedRecom activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppItem appItem = (AppItem) v.getTag();
        activity.handleDownloadClick((Button) v, appItem);
        int index = activity.appItems.indexOf(appItem);
        activity.updateAppView((AppViewHolder) activity.appViewHolders.get(index), appItem);
    }
}
