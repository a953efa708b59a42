/*
 * Empty public interface with no methods or constants to implement.
 */
package cn.elvetro.manga.ui;

public interface PlaceholderInterface {
}
