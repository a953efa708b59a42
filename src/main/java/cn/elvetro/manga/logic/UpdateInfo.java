package cn.elvetro.manga.logic;

/**
 * A newer version of the app that an "update" message offers.
 */
public class UpdateInfo {
}
