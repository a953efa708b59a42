/*
 * Holds shared constants and two thread helpers: runOnUiThread posts work to the main looper, and
 * runInBackground hands work to a fixed thread pool created once when the class loads.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppConstants {

    public static final int NO_FLAG = 0;
    public static final int DEFAULT_DELAY = 500;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The pool has at least two threads: one CPU gives 2 threads, and eight CPUs give 8.
     */
    private static final int poolSize = Math.max(2, CPU_COUNT);

    private static ExecutorService executor;

    static {
        executor = Executors.newFixedThreadPool(poolSize);
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }
}
