/*
 * Holds one mutable int position, starting at 0.
 */
package app.cache;

public class PositionHolder {
    public int position = 0;

    public PositionHolder() {
    }
}
