package cn.elvetro.manga.ui;

/**
 * The host of a ViewSearchRecom.
 */
public interface SearchRecomListener {
}
