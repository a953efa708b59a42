package cn.elvetro.manga.ui;

/**
 * The read settings screen's choice: the mode it opened with, whether scroll or page reading is
 * active, and the option chosen for each.
 */
class ReadModeState {
	final ActivityReadSetting activity;
	int initialMode;
	boolean scrollMode;
	int pageOption;
	int scrollOption;

	ReadModeState(ActivityReadSetting activity) {
		this.activity = activity;
	}
}
