package cn.elvetro.manga.md.model.event;

/**
 * Tells subscribers whether night mode is now on.
 */
public class NightModeEvent {
    private final boolean nightMode;

    public NightModeEvent(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isNightMode() {
        return nightMode;
    }
}
