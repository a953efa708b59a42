/*
 * Creates and starts the single process-wide backend when init is called.
 */
package net.belvelor;

public class BackendInitializer {
    private static volatile net.belvelor.Backend backend = null;

    public static void init() {
        // Each call replaces the volatile reference with a new started backend, and threads
        // reading the field see the latest one.
        backend = new DefaultBackend();
        ((DefaultBackend) backend).start();
    }
}
