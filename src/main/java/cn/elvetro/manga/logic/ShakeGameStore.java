/*
 * Keeps a list of shake-game apps in memory and as a JSON array in the preference file
 * com.elvetro.manga.ui_shake2. load fills the list from storage, and addGame appends a new app and
 * rewrites the stored array.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeGameStore {
    private List<AppInfo3> games;

    private static ShakeGameStore instance;

    /**
     * Created lazily on the first call and never replaced; its list stays null until load runs.
     */
    public static ShakeGameStore getInstance() {
        if (instance == null) {
            instance = new ShakeGameStore();
        }
        return instance;
    }

    /**
     * Must run before addGame, which iterates games and would fail on null. Each call replaces the
     * list with a fresh one.
     */
    public void load(Context context) {
        SharedPreferences pref = context.getSharedPreferences("com.elvetro.manga.ui_shake2", Context.MODE_PRIVATE);
        pref.getLong("shake_timestamp", 0);
        pref.getInt("shake_state", 0);
        games = new ArrayList<>();
        String appsJson = pref.getString("shake_game_apps", "");
        try {
            // An empty or unparseable stored value throws here and leaves the list empty.
            JSONArray appList = new JSONArray(appsJson);
            int n = appList.length();
            for (int i = 0; i < n; i++) {
                String appInfoJson = appList.get(i).toString();
                AppInfo3 appInfo = null;
                if (appInfoJson != null) {
                    try {
                        appInfo = AppInfo3.fromJson(new JSONObject(appInfoJson));
                    } catch (JSONException e) {
                    }
                }
                // Entries that fail to parse are still added as null, so list positions match the
                // stored array.
                games.add(appInfo);
            }
        } catch (JSONException e) {
        }
        pref.getString("shake_package_name", "");
    }

    public void addGame(Context context, AppInfo3 theGame) {
        boolean found = false;
        // Null entries left over from load() are skipped.
        for (AppInfo3 game : games) {
            // Duplicates are judged by appId alone; a match leaves both memory and storage
            // unchanged.
            if (game != null && theGame.appId == game.appId) {
                found = true;
                break;
            }
        }
        if (found == false) {
            games.add(theGame);
            JSONArray appList = new JSONArray();
            try {
                // Nulls are left out of the rewritten array, so unparseable entries disappear from
                // storage on the next successful add.
                for (AppInfo3 game : games) {
                    if (game == null) {
                        continue;
                    }
                    JSONObject o = new JSONObject();
                    o.put("appid", game.appId);
                    o.put("name", game.title);
                    o.put("logo", game.logoUrl);
                    o.put("downurl", game.downloadUrl);
                    o.put("bootparam", game.bootParam);
                    o.put("size", game.size);
                    appList.put(o);
                }
            } catch (JSONException e) {
            }

            SharedPreferences pref = context.getSharedPreferences("com.elvetro.manga.ui_shake2", Context.MODE_PRIVATE);
            // commit writes synchronously, and its result is ignored.
            pref.edit().putString("shake_game_apps", appList.toString()).commit();
        }
    }
}
