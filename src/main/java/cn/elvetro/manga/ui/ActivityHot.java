package cn.elvetro.manga.ui;

/**
 * The hot sub tab of the recommend page, a recommendation list.
 */
public class ActivityHot extends ActivityRecom {
}
