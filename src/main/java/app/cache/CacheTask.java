/*
 * Marker interface with no methods; CacheStore.merge takes two of these.
 */
package app.cache;

public interface CacheTask {

}
