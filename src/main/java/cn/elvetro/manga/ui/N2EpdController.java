package cn.elvetro.manga.ui;

/**
 * Refresh mode of an e-ink screen. This machine draws on no e-ink panel, so there is no mode to
 * set.
 */
class N2EpdController {
	static void setGL16Mode() {
	}
}
