package cn.elvetro.manga.logic;

/**
 * A row of the older recommend list.
 */
public class RecomListItem {
}
