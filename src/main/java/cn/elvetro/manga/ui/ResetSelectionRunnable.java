package cn.elvetro.manga.ui;

/**
 * Clears the list's chosen rows once a new listing is shown.
 */
class ResetSelectionRunnable implements Runnable {
    final ViewLocalFileList list;

    ResetSelectionRunnable(ViewLocalFileList list) {
        this.list = list;
    }

    @Override
    public void run() {
        list.listView.clearChoices();
    }
}
