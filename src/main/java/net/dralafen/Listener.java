/*
 * Empty interface for the listener stored with each cache registration.
 */
package net.dralafen;

public interface Listener {
}
