/*
 * Singleton map from archive path to password. Entries live in memory and can also be persisted in
 * the private SharedPreferences file "arc_psw". getInstance returns null until initialize has run.
 * Lookups try memory first, then preferences.
 */
package cn.elvetro.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PasswordStore {
	private static PasswordStore instance;
	private SharedPreferences prefs;
	private Map<String, String> cache = new HashMap<String, String>();

	public static PasswordStore getInstance(){
		return instance;
	}
	
	public static void initialize(Context ctx){
		instance = new PasswordStore(ctx);
	}
	
	private PasswordStore(Context ctx) {
		this.prefs = ctx.getSharedPreferences("arc_psw",
				Context.MODE_PRIVATE);
	}

	public void clear () {
		// Empties only the memory cache. Persisted passwords stay.
		cache.clear();
	}

	public String getPassword(String archivePath) {
		String password;
		
		password = cache.get(archivePath);
		// A null or empty cached value falls through to the persisted entry.
		if (!TextUtils.isEmpty(password)) {
			return password;
		}
		
		return prefs.getString(archivePath, null);
	}

	public void put(String archivePath, String password, boolean persist) {
		if (persist) {
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putString(archivePath, password);
			editor.commit();
		}

		// The in-memory entry is always updated, even when persist is false.
		cache.put(archivePath, password);
	}

	public boolean remove(String archivePath) {
		cache.remove(archivePath);
		
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.remove(archivePath);
		// Returns whether the preference removal was committed.
		return editor.commit();
	}

}
