package cn.elvetro.manga.ui;

/**
 * Pages from min to max, both included.
 */
class PageRange {
    final int min;
    final int max;

    PageRange(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
