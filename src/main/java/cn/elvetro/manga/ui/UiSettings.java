package cn.elvetro.manga.ui;

/**
 * Process-wide UI state shared with the services; read and written under the instance's lock.
 */
public class UiSettings {
    private static UiSettings instance = new UiSettings();

    /**
     * True while downloads run.
     */
    public static boolean enabled = false;

    public static UiSettings getInstance() {
        return instance;
    }
}
