package cn.elvetro.manga.md.model.values;

/**
 * The consumed flag is static, so every instance shares it. It starts true, and constructing an
 * instance with fromStart true sets it to false. setConsumed on any instance changes it for all of
 * them. fromStart is per instance.
 */
public class OneShot {
    private static boolean consumed = true;
    private boolean fromStart;

    public OneShot(boolean fromStart) {
        this.fromStart = fromStart;
        if (fromStart && consumed) {
            synchronized(this) {
                consumed = false;
            }
        }
    }

    public boolean isFromStart() {
        return fromStart;
    }

    public synchronized boolean isConsumed() {
        return consumed;
    }

    public synchronized void setConsumed(boolean consumed) {
        OneShot.consumed = consumed;
    }
}
