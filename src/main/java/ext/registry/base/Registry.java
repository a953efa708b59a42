package ext.registry.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries the application registers at start; kept in registration order.
 */
public class Registry {
    private static final List<Object> entries = new ArrayList<Object>();

    public static void register(Object entry) {
        synchronized (entries) {
            entries.add(entry);
        }
    }
}
