package cn.elvetro.manga.ui;

/**
 * The U17 sub tab of the recommend page, a recommendation list.
 */
public class ActivityU17 extends ActivityRecom {
}
