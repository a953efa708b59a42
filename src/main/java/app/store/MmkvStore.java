/*
 * Wraps one MMKV instance chosen by id and gives subclasses typed reads and writes. importPrefs
 * copies a SharedPreferences file into it and then sets the isImportSP flag, which isImported
 * reads back. Subclasses check isImported in their constructors to decide whether to import.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

public abstract class MmkvStore {
    
    private MMKV kv;

    public MmkvStore(String mmkvId) {
        kv = MMKV.mmkvWithID(mmkvId);
    }


    protected int getInt(String key, int defaultValue) {
        return kv.decodeInt(key, defaultValue);
    }
    protected Boolean getBool(String key, Boolean defaultValue) {
        return kv.decodeBool(key, defaultValue);
    }
    protected boolean isImported() {
        // isImportSP shares the key space with subclass keys, so no subclass may use that key for
        // its own data.
        return kv.decodeBool("isImportSP", false);
    }
    public void importPrefs(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        kv.importFromSharedPreferences(sp);
        // The flag is written only after the copy, so an interrupted import runs again the next
        // time a store is constructed.
        kv.encode("isImportSP",true);
    }
    protected void putInt(String key, int value) {
        kv.encode(key, value);
    }
    protected void putBool(String key, Boolean value) {
        kv.encode(key, value);
    }
    protected void remove(String key) {
        kv.remove(key);
    }
}
