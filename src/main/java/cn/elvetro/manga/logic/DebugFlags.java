package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Debug output is on only for a debuggable build; false until init runs.
 */
public class DebugFlags {
	private static boolean debug = false;

	public static void init(Context context) {
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebug() {
		return debug;
	}
}
