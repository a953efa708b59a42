package cn.elvetro.manga.ui;

/**
 * The host of a ViewStandbySite.
 */
public interface StandbySiteListener {
}
