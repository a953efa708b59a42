package cn.elvetro.manga.logic;

/**
 * A tap on a category item of the older category screen, as a statistics event.
 */
public class StatsUtil {
    public static void logCategoryClick(String name, String param, int position, int type) {
        ClickTracker.onCategoryClick(type, param, position, name);
    }
}
