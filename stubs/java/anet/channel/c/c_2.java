// Stand-in for the Alibaba network SDK (anet.channel): plain local versions of the helpers the vendored network code calls; nothing is monitored or reported.
package anet.channel.c;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

// The SDK's task pool: a(task) runs a task, a(task, priority) runs one at a priority (the
// pool keeps no order), a(task, delay, unit) runs one later.
public class c_2 {
    private static final ScheduledExecutorService POOL = Executors.newScheduledThreadPool(2);

    public static Future a(Runnable task) {
        return POOL.submit(task);
    }

    public static Future a(Runnable task, int priority) {
        return POOL.submit(task);
    }

    public static Future a(Runnable task, long delay, TimeUnit unit) {
        return POOL.schedule(task, delay, unit);
    }
}
