package cn.elvetro.manga.md.model.values;

/**
 * Holds no state. isOn returns true whatever value the constructor received.
 */
public class Toggle {
    public Toggle(boolean allow) {}

    public boolean isOn() {
        return true;
    }
}
