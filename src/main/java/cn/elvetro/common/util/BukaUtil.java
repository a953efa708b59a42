/*
 * Loads the "util" native library and exposes its native sign method.
 */
package cn.elvetro.common.util;

import app.util.BukaUtils;

public class BukaUtil {
	static {
		BukaUtils.loadLibrary("util");
	}
	
	public static native String sign(String param);
}
