package cn.elvetro.manga.logic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the older category screens: a page of a group's manga (func_getgroupitems) and the
 * user's privacy flags.
 */
public class CategoryRequest {
    public RequestData_Search fetch(int func, String param, int start, int count, int supportSort, int sort) {
        try {
            JSONObject req = new JSONObject();
            req.put("f", "func_getgroupitems");
            req.put("fn", func);
            req.put("fp", param);
            req.put("start", start);
            req.put("count", count);
            req.put("supportsort", supportSort);
            req.put("sort", sort);
            String reply = new MangaApi().postToServer(req.toString());
            return reply.equals("") ? null : RequestData_Search.parse2(reply);
        } catch (JSONException e) {
            return null;
        }
    }

    public RequestResult setPrivacy(int userId, int privacy) {
        SimpleResult reply = new MangaApi().setUserMask(UserManager.getInstance().getUser().getUserKey(), privacy);
        if (reply == null) {
            return null;
        }
        RequestResult result = new RequestResult();
        result.code = reply.retCode;
        return result;
    }
}
