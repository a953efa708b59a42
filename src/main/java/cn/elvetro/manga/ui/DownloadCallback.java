package cn.elvetro.manga.ui;

/**
 * Shows the size of the chapters selected in the detail screen's download panel on the delete
 * button, which is usable only with a selection.
 */
class DownloadCallback implements DownloadSelectionListener {
    final ActivityDetail2 activity;

    DownloadCallback(ActivityDetail2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(int count, int totalSize) {
        activity.sizeButton.setText(ActivityDetail2.formatSize(totalSize));
        activity.sizeButton.setEnabled(count > 0);
    }
}
