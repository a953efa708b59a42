package cn.elvetro.manga.ui;

/**
 * State of the app's screens shared between activities.
 */
public class AppState {
    private static AppState instance = new AppState();

    // 漫画列表有变化，列表页需要刷新
    public boolean listChanged = false;
    // 阅读器已打开
    public boolean readerOpen = false;

    public static AppState getInstance() {
        return instance;
    }
}
