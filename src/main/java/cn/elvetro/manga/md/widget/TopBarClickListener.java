package cn.elvetro.manga.md.widget;

/**
 * Top bar listener of the detail screen: the up view goes back, the act view enters the download
 * mode; home leaves for the main screen.
 */
public interface TopBarClickListener extends TopBar.OnTopBarClickListener {
    void onBackClick();

    void onHomeClick();

    void onEnterDownloadMode();

    @Override
    default void onUpClick() {
        onBackClick();
    }

    @Override
    default void onActClick() {
        onEnterDownloadMode();
    }
}
