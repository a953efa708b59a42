package cn.elvetro.manga.logic;

/**
 * A view that loads the logos of the manga grids it hosts.
 */
public interface LoadLogo extends Marker2 {
}
