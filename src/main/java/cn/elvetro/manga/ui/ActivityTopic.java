package cn.elvetro.manga.ui;

/**
 * The topic sub tab of the recommend page, a recommendation list.
 */
public class ActivityTopic extends ActivityRecom {
}
