package cn.elvetro.manga.ui;

/**
 * What the detail screen's chapter grid reports to the screen: chapter taps, download mode and
 * selection changes; it also asks the screen for a chapter's download status.
 */
interface DetailGridListener extends ViewDetailGrid.GridListener {
    void onEnterDownloadMode();

    void onGridLayoutReady();

    void onChapterClick(int chapterId);

    int getChapterStatus(int chapterId);

    void onTaskChanged(int chapterId, int status);

    void onSelectionSizeChanged(int selCount, int selSize);

    void onSelectionChanged(int selCount, int totalCount, int selSize, boolean changed);

    /**
     * Called once the network condition allows reading (NetConditionPrompt.TYPE_READ) or
     * downloading the chapters; flag is the accepted network condition, -1 when no question was
     * asked.
     */
    void onNetConditionConfirmed(int type, int chapterId, int flag);
}
