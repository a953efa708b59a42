package cn.elvetro.manga.ui;

/**
 * Listener of the sub tab host's tab changes; the host keeps one but calls nothing on it.
 */
interface TabChangeListener {
}
