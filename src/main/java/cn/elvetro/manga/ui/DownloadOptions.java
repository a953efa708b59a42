package cn.elvetro.manga.ui;

/**
 * The options offered for one manga on the download list screen: labels and their action codes
 * (3 update, 1 rebuild, 2 resume, 0 reorder).
 */
class DownloadOptions {
    final int mangaId;
    String[] labels;
    int[] actions;

    DownloadOptions(ActivityDownload activity, int mangaId) {
        this.mangaId = mangaId;
    }
}
