/*
 * Eagerly created single instance tracking whether test mode is on, backed by AppPrefs.
 */
package cn.elvetro.manga.logic;

import cn.elvetro.manga.ui.BukaApp;

public class TestModeConfig {
	public static TestModeConfig instance = new TestModeConfig();
	
	private boolean testMode = false;
	
	private TestModeConfig() {
		
	}
	
	/**
	 * Rereads the preference on every call, so the field only mirrors the latest read or write.
	 */
	public boolean isTestMode() {
		testMode = AppPrefs.getInstance().isInTestMode(BukaApp.instance);
		return testMode;
	}
	
	public void setTestMode(boolean isInTestMode) {
		testMode = isInTestMode;
		AppPrefs.getInstance().getPrefsEditor(BukaApp.instance).putBoolean("is_in_test_mode", isInTestMode).apply();
	}
}
