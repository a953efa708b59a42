package cn.elvetro.manga.download.activity;

import android.view.View;

/**
 * Close button for the chapter-order screen; every click passes 4 to finishWithResult and then
 * calls finish, in that order.
 */
class PlaceChapterOrderCloseListener implements View.OnClickListener {
    final ActivityPlaceChapterOrder activity;

    PlaceChapterOrderCloseListener(ActivityPlaceChapterOrder activityPlaceChapterOrder) {
        this.activity = activityPlaceChapterOrder;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.finishWithResult(4);
        this.activity.finish();
    }
}
