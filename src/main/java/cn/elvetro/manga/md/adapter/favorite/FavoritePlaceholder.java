/*
 * An empty class with no fields or methods.
 */
package cn.elvetro.manga.md.adapter.favorite;

public class FavoritePlaceholder {
}
