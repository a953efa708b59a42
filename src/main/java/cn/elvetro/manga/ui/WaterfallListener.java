package cn.elvetro.manga.ui;

/**
 * Host of a waterfall view: its scrolling, layout and item taps.
 */
public interface WaterfallListener {
    void onWaterfallScroll(int x, int y);

    void onWaterfallLayout();

    void onWaterfallItemClick(int index);

    /**
     * distance: from the bottom of the visible part to the end of the content, in pixels.
     */
    void onDistanceToBottom(int distance);
}
