/*
 * Parses a user-list reply into UserInfo2 entries and a has-next flag.
 */
package cn.elvetro.manga.logic;

import app.util.BukaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListResult extends BaseResponse {

	public UserInfo2[] users;
	public boolean hasNext = false;
	
	/**
	 * Returns null on any JSONException, including a missing ret or a non-object item. When items
	 * is absent, users stays null rather than empty.
	 */
	public static UserListResult parse5(String rspString) {
		UserListResult userList = new UserListResult();
		
		try {
            JSONObject json = new JSONObject(rspString);
            
            userList.retCode = json.getInt("ret");
            // hasNext is true only when hasnext is exactly 1.
            if(json.has("hasnext"))
            	userList.hasNext = json.getInt("hasnext") == 1;
            

            if (json.has("items")) {
                JSONArray items = json.getJSONArray("items");

                if (items == null) {
                    return null;
                }

                final int count = items.length();
                userList.users = new UserInfo2[count];

                // Example: items with two objects gives users of length two; uid, avatar, name,
                // followers, followed and articles are kept, with 0 or empty-string defaults.
                for (int i = 0; i < count; ++i) {
                    JSONObject item = items.getJSONObject(i);
                    userList.users[i] = new UserInfo2();
                    userList.users[i].uid = BukaUtils.optInt(item, "uid", 0);
                    userList.users[i].avatar = BukaUtils.optString(item, "avatar", "");
                    // nickname comes from the name key.
                    userList.users[i].nickname = BukaUtils.optString(item, "name", "");
                    BukaUtils.optString(item, "v", "");
                    BukaUtils.optInt(item, "mask", 0);
                    BukaUtils.optInt(item, "gender", 0);
                    userList.users[i].followerCount = BukaUtils.optInt(item, "followers", 0);
                    BukaUtils.optInt(item, "following", 0);
                    BukaUtils.optInt(item, "favorites", 0);
                    BukaUtils.optInt(item, "favorites", 0);
                    userList.users[i].followedCount = BukaUtils.optInt(item, "followed", 0);
                    userList.users[i].articleCount = BukaUtils.optInt(item, "articles", 0);
                    BukaUtils.optInt(item, "is_cancel_account", 0);
                }
            }
           
        } catch (JSONException e) {
        	userList = null;
        }
		
		return userList;
	}
}
