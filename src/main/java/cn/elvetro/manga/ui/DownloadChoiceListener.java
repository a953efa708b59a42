package cn.elvetro.manga.ui;

import cn.elvetro.manga.md.dialog.DownloadChoiceDialog;

/**
 * Takes the picture quality picked for the selected chapters (first option high, second low) and
 * goes on with the download.
 */
class DownloadChoiceListener implements DownloadChoiceDialog.OnChoiceListener {
    final ActivityDetail activity;

    DownloadChoiceListener(ActivityDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onChoice(int which) {
        activity.gridView.setDownloadQuality(ActivityDetail.QUALITY_TYPES[which]);
        activity.downloadButton.setEnabled(true);
        NetConditionPrompt.show(activity, NetConditionPrompt.TYPE_DOWNLOAD, 0, true, activity);
    }
}
