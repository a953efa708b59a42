/*
 * Shared list of Scheduler instances, read by index and count; copy-on-write means reads take no
 * lock.
 */
package net.dallavan;

import java.util.concurrent.CopyOnWriteArrayList;

public class SchedulerRegistry {
    private static final CopyOnWriteArrayList<Scheduler> schedulers = new CopyOnWriteArrayList<Scheduler>();

    public static Scheduler get(int index) {
        // index must lie in [0, size()), otherwise IndexOutOfBoundsException is thrown.
        return schedulers.get(index);
    }

    public static int size() {
        return schedulers.size();
    }
}
