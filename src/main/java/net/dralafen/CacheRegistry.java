/*
 * Holds cache stores ordered by priority and picks one for a request. register and lookup share
 * one static list, guarded by a read/write lock so lookups can run together while registration has
 * exclusive access. The static initializer passes an InitTask to c_2.a, and that task registers
 * the persistent store at priority 1.
 */
package net.dralafen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CacheRegistry {
    private static class Registration implements Comparable {
        final CacheStore cache;
        final Listener listener;
        final int priority;

        Registration(CacheStore cache, Listener listener, int priority) {
            this.cache = cache;
            this.listener = listener;
            this.priority = priority;
        }

        @Override
        public int compareTo(Object other) {
            // Sorts ascending, so a registration with priority 1 comes before one with priority 5.
            return this.priority - ((Registration) other).priority;
        }
    }

    private static List<Registration> registrations = new ArrayList();

    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    private static final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

    static {
        net.dralafen.InitTask task = new net.dralafen.InitTask();
        anet.channel.c.c_2.a(task);
    }

    public static void register(CacheStore cache, Listener listener, int priority) {
        writeLock.lock();
        try {
            // Duplicates are allowed, and every call adds a new entry. Collections.sort is stable,
            // so equal priorities keep their insertion order.
            registrations.add(new Registration(cache, listener, priority));
            Collections.sort(registrations);
        } finally {
            writeLock.unlock();
        }
    }

    public static CacheStore lookup(String url, Map<String, String> headers) {
        readLock.lock();
        try {
            // Only the first registration in sorted order can be returned. An empty list skips the
            // loop and gives null, and with any registrations a null headers map throws
            // NullPointerException.
            for(Registration r : registrations) {
                // only requests referred from weex are served from a registered cache
                if ("weex".equals(headers.get("f-refer"))) {
                    return r.cache;
                }
            }
        } finally {
            readLock.unlock();
        }
        return null;
    }
}
