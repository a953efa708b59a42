package cn.elvetro.manga.ui;

/**
 * What the download action prompt reports: a confirmed stop (actionId 0 for all manga, else the
 * manga id), and the help link.
 */
interface DownloadActionListener {
    void onTaskAction(int group, int actionId, int action);

    void showHelp();
}
