package cn.elvetro.manga.logic;

/**
 * A sort order a manga list offers.
 */
public class SortType {
}
