package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * The reader options of the read settings screen, kept by AppPrefs: the seven switches in the
 * screen's order (double tap to enlarge, clip info, optimized display, immersive mode, reversed
 * landscape, volume keys, right-to-left scrolling), the read mode type ("2" scroll, "3" page) and
 * the page and scroll mode options.
 */
public class ReadSettings {
    private static ReadSettings instance = new ReadSettings();

    public static ReadSettings getInstance() {
        return instance;
    }

    private static AppPrefs prefs() {
        return AppPrefs.getInstance();
    }

    public boolean isFirstReadOptionOn(Context context) {
        return prefs().isDtToEnlarge(context);
    }

    public void toggleFirstReadOption(Context context) {
        prefs().toggleDtToEnlarge(context);
    }

    public boolean isSecondReadOptionOn(Context context) {
        return prefs().isClipInfo(context);
    }

    public void toggleSecondReadOption(Context context) {
        prefs().toggleClipInfo(context);
    }

    public boolean isThirdReadOptionOn(Context context) {
        return prefs().isOptimizeDisplay(context);
    }

    public void toggleThirdReadOption(Context context) {
        prefs().toggleOptimizeDisplay(context);
    }

    public boolean isFourthReadOptionOn(Context context) {
        return prefs().isImmersiveMode(context);
    }

    public void toggleFourthReadOption(Context context) {
        prefs().toggleImmersiveMode(context);
    }

    public boolean isFifthReadOptionOn(Context context) {
        return prefs().isReverseLandscape(context);
    }

    public void toggleFifthReadOption(Context context) {
        prefs().toggleReverseLandscape(context);
    }

    public boolean isSixthReadOptionOn(Context context) {
        return prefs().isVolumeKey(context);
    }

    public void toggleSixthReadOption(Context context) {
        prefs().toggleVolumeKey(context);
    }

    public boolean isSeventhReadOptionOn(Context context) {
        return prefs().isVertReadingRtl(context);
    }

    public void toggleSeventhReadOption(Context context) {
        prefs().toggleVertReadingRtl(context);
    }

    public void setReadModeType(Context context, String type) {
        prefs().setDefReadMode(context, type);
    }

    public int getPageModeOption(Context context) {
        return prefs().getHorzReadMode(context);
    }

    public void setPageModeOption(Context context, int option) {
        prefs().setHorzReadMode(context, option);
    }

    public int getScrollModeOption(Context context) {
        return prefs().getVertReadMode(context);
    }

    public void setScrollModeOption(Context context, int option) {
        prefs().setVertReadMode(context, option);
    }
}
