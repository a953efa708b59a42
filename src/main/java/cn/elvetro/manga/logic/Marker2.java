/*
 * Empty marker interface with no methods and no contract of its own.
 */
package cn.elvetro.manga.logic;

public interface Marker2 {
}
