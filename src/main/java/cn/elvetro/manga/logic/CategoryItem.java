package cn.elvetro.manga.logic;

/**
 * Hands the local reading data over to the user who just signed in.
 */
public class CategoryItem {
    private static CategoryItem instance = new CategoryItem();

    public static CategoryItem getInstance() {
        return instance;
    }

    public void switchUser(int userId) {
        HistorySyncManager.getInstance().queueAllHistory(userId);
    }
}
