/*
 * Lazily created single instance that empties share preference files named social_share_ followed
 * by a type number. clearAll clears types 2, 3 and 5.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.SharedPreferences;

public class SocialShareCache {
    private static SocialShareCache instance;

    private SocialShareCache() {
    }

    public static SocialShareCache getInstance() {

        if (instance == null)
            instance = new SocialShareCache();
        return instance;
    }

    public void clearAll(Context context){
        clearPrefs(context,2);
        clearPrefs(context,3);
        clearPrefs(context,5);

    }

    public void clearPrefs(Context context,int socialType){

        SharedPreferences prefs = context.getSharedPreferences(String.format("social_share_%d",socialType), Context.MODE_PRIVATE);
        // commit writes the cleared file synchronously before returning.
        prefs.edit().clear().commit();
    }
}
