/*
 * Holds one shared instance whose volatile limit starts at 1000.
 */
package cn.elvetro.manga.logic;

public class AppConstants {
	private static AppConstants instance =new AppConstants();
	
	public volatile int limit = 1000;
	
	public static AppConstants getInstance() {
		return instance;
	}
	
}
