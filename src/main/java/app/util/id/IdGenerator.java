/*
 * Builds ids as an optional group and dot, then the id, then a process-wide counter value.
 */
package app.util.id;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private static AtomicInteger counter = new AtomicInteger(0);

    public static String generateId(String group, String id) {
        StringBuilder sb = new StringBuilder(16);
        if (group != null) {
            sb.append(group).append('.');
        }
        int seq = counter.incrementAndGet();
        // Masking clears the sign bit, so after the counter wraps the suffix stays non-negative,
        // e.g. Integer.MIN_VALUE becomes 0.
        seq = seq & (0x7fffffff);
        sb.append(id).append(seq);
        return sb.toString();
    }
}
