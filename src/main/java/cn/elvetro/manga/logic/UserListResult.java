package cn.elvetro.manga.logic;

import util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListResult extends BaseResponse {

	public UserInfo2[] users;
	public boolean hasNext = false;
	
	/**
	 * Returns null on malformed JSON or a null items array; users stays null when "items" is
	 * absent. Missing item fields default to 0 or "".
	 */
	public static UserListResult parse5(String rspString) {
		UserListResult userList = new UserListResult();
		
		try {
            JSONObject json = new JSONObject(rspString);
            
            // "ret" is required; its absence throws and yields null.
            userList.retCode = json.getInt("ret");
            if(json.has("hasnext"))
            	userList.hasNext = json.getInt("hasnext") == 1;
            

            if (json.has("items")) {
                JSONArray items = json.getJSONArray("items");

                if (items == null) {
                    return null;
                }

                final int count = items.length();
                userList.users = new UserInfo2[count];

                for (int i = 0; i < count; ++i) {
                    JSONObject item = items.getJSONObject(i);
                    userList.users[i] = new UserInfo2();
                    userList.users[i].uid = CommonUtils.optInt(item, "uid", 0);
                    userList.users[i].avatar = CommonUtils.optString(item, "avatar", "");
                    userList.users[i].nickname = CommonUtils.optString(item, "name", "");
                    CommonUtils.optString(item, "v", "");
                    CommonUtils.optInt(item, "mask", 0);
                    CommonUtils.optInt(item, "gender", 0);
                    userList.users[i].followerCount = CommonUtils.optInt(item, "followers", 0);
                    CommonUtils.optInt(item, "following", 0);
                    CommonUtils.optInt(item, "favorites", 0);
                    CommonUtils.optInt(item, "favorites", 0);
                    userList.users[i].followedCount = CommonUtils.optInt(item, "followed", 0);
                    userList.users[i].articleCount = CommonUtils.optInt(item, "articles", 0);
                    CommonUtils.optInt(item, "is_cancel_account", 0);
                }
            }
           
        } catch (JSONException e) {
        	userList = null;
        }
		
		return userList;
	}
}
