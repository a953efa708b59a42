/*
 * Holds one ad's display and click counts; the id-only constructor starts both at zero.
 */
package cn.elvetro.manga.logic;

public class AdStat {
    public int clickCount;
    public int displayCount;

    public AdStat(int adId) {
        this.displayCount = 0;
        this.clickCount = 0;
    }

    public AdStat(int adId, int adType, int display, int click) {
        this.displayCount = display;
        this.clickCount = click;
    }
}
