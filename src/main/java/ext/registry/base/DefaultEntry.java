package ext.registry.base;

/**
 * The entry the application registers with Registry at start.
 */
public class DefaultEntry {
}
