package m.model;

/**
 * Told by CrashHandler of an uncaught exception, before the previous handler gets it.
 */
public interface CrashListener {
    void onCrash(Throwable ex);
}
