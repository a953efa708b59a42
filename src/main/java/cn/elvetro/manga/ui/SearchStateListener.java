package cn.elvetro.manga.ui;

/**
 * Holds the search screen for the input's state changes; the screen keeps it but registers it
 * nowhere.
 */
class SearchStateListener {
	final ActivitySearch activity;

	SearchStateListener(ActivitySearch activity) {
		this.activity = activity;
	}
}
