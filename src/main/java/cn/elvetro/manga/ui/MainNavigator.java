package cn.elvetro.manga.ui;

/**
 * Main screen that opens the screen a message points to.
 */
public interface MainNavigator {
    void navigate(int actionId, String msgExt);
}
