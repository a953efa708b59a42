/*
 * Keeps the set of liked comment ids in the "comment_like" SharedPreferences. init must run before
 * getInstance is used.
 */
package app.store2;

import android.content.Context;
import android.content.SharedPreferences;

public class CommentLikeStore {
    private static CommentLikeStore instance;
    private SharedPreferences prefs;

    private CommentLikeStore(Context context) {
        prefs = context.getSharedPreferences("comment_like", Context.MODE_PRIVATE);
    }

    /**
     * Returns null until init has been called.
     */
    public static CommentLikeStore getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // The application context is used, so the singleton does not hold an activity.
        CommentLikeStore store = new CommentLikeStore(context.getApplicationContext());
        instance = store;
    }

    public void clear2() {
        prefs.edit().clear().apply();
    }

    public boolean isLiked(int id) {
        // Keys are decimal id strings, and an id never liked reads as false.
        return prefs.getBoolean(Integer.toString(id), false);
    }

    public void setLiked(int id) {
        // There is no unlike; clear2 removes every entry at once.
        prefs.edit()
                .putBoolean(Integer.toString(id), true)
                .apply();
    }
}
