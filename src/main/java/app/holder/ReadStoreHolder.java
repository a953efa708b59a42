/*
 * Holds one ReadProgressStore in a public static field, which stays null until init builds it from
 * the application context.
 */
package app.holder;

import android.content.Context;

import app.store.ReadProgressStore;

public class ReadStoreHolder extends StoreBase {
    public static ReadProgressStore readProgressStore;
    
    public static void init(Context context) {
        readProgressStore = new ReadProgressStore(context.getApplicationContext());
    }
}
