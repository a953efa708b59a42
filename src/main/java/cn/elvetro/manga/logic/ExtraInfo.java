package cn.elvetro.manga.logic;

/**
 * Extra text shown with a chapter list.
 */
public class ExtraInfo {
}
