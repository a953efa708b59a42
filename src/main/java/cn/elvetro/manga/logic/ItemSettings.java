/*
 * Reads per-manga values from the private "mu" preferences through a shared instance. setContext
 * has to be called first, since both getters dereference the stored context, which starts out
 * null.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class ItemSettings {
    public static final int KEY_LEVEL = 1;

    public static final int KEY_READ_ANCHOR = 3;

    private Context appContext;
    public static final ItemSettings INSTANCE = new ItemSettings();

    public ItemSettings() {
        new HashMap<>();
        this.appContext = null;
    }

    public static ItemSettings getInstance() {
        return INSTANCE;
    }

    public int getLevel(int mangaId) {
        SharedPreferences pref = appContext.getSharedPreferences("mu", Context.MODE_PRIVATE);
        // Keys join the id and a key type with an underscore, e.g. manga 42 reads "42_1"; a key
        // that is absent gives level 0.
        String itemKey = Integer.toString(mangaId) + "_" + KEY_LEVEL;
        return pref.getInt(itemKey, 0);
    }

    public boolean isFlagSet(int flag) {
        SharedPreferences pref = appContext.getSharedPreferences("mu", Context.MODE_PRIVATE);
        // Uses the same scheme with type 3, so flag 42 reads "42_3"; an absent key means false.
        String itemKey = Integer.toString(flag) + "_" + KEY_READ_ANCHOR;
        return pref.getBoolean(itemKey, false);
    }

    public void setContext(Context context) {
        appContext = context;
    }
}
