package cn.elvetro.manga.ui;

/**
 * Told which share the ticket options dialog picked: 0 QQ, 1 any other app.
 */
interface MenuListener {
	void onShareChoice(int which);
}
