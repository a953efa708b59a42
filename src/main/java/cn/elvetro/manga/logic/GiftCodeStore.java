/*
 * Singleton that stores one gift code per game id in the gift_code preferences file, under keys
 * such as game_gift_7 for id 7. The preferences and a single editor are opened lazily from the
 * first Context passed in and are reused after that, so later Context arguments are ignored.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.SharedPreferences;

public class GiftCodeStore
{

    private GiftCodeStore()
    {
    }

    public static GiftCodeStore getInstance()
    {
        if (instance == null)
        {
            instance = new GiftCodeStore();
        }
        return instance;
    }

    public String getGiftCode(Context context, int gameId)
    {
        if (prefs == null)
        {
            prefs = context.getSharedPreferences("gift_code", 0);
        }
        // Returns the empty string when no code was stored for that game id.
        return prefs.getString(String.format("game_gift_%d", new Object[] {
            Integer.valueOf(gameId)
        }), "");
    }

    public boolean saveGiftCode(Context context, int gameId, String value)
    {
        if (editor == null)
        {
            if (prefs == null)
            {
                prefs = context.getSharedPreferences("gift_code", 0);
            }
            editor = prefs.edit();
        }
        // commit writes synchronously and returns whether the write succeeded, which is passed
        // straight back to the caller.
        return editor.putString(String.format("game_gift_%d", new Object[] {
            Integer.valueOf(gameId)
        }), value).commit();
    }

    private SharedPreferences.Editor editor;
    private static GiftCodeStore instance;
    private SharedPreferences prefs;
}
