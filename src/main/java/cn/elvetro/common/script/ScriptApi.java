/*
 * Static helpers for XOR, MD5 through BukaUtils, an HTTP GET that returns a message string, and
 * Base64 decoding.
 */
package cn.elvetro.common.script;

import android.util.Base64;

import cn.elvetro.manga.logic.HttpResponse;
import app.util.BukaUtils;

public class ScriptApi {
	public static int xor(int a, int b) { 
		return a ^ b;
	}
	
	public static String md5(String s){
		return BukaUtils.md5(s);
	}
	
	public static String httpRequest(String url, String cookies) {
		HttpResponse res = BukaUtils.httpGet(url);
		if (res.status == 200 && res.success == false) {
			return res.msg;
		}
		return "";
	}
	
	public static byte[] base64decode(String s) {
		// Flag 0 is Base64.DEFAULT.
		return Base64.decode(s, 0);
	}
}
