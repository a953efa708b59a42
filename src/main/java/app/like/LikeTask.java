/*
 * Sends one like for a discussion entry to the server and returns the parsed reply, on whichever
 * thread runs call. call builds a JSON body from disId, author, a lowercase MD5 check value and
 * the current user's uid and key. It then posts the body with MangaApi.postToServer. A non-empty
 * response is parsed into a BaseResponse; otherwise call returns null.
 */
package app.like;

import android.text.TextUtils;

import app.util.BukaUtils;

import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class LikeTask implements Callable {
    public final int disId, author;
    public LikeTask(int disId, int author) {
        this.disId = disId;
        this.author = author;
    }

    @Override
    public final Object call() {
        int disIds = disId;
        int authors = author;
        MangaApi api = new MangaApi();
        // No isLoginValid check is made before reading the user, unlike UploadTokenTask.
        int uid = UserManager.getInstance().getUser().getUid();
        String userKey = UserManager.getInstance().getUser().getUserKey();
        BaseResponse result = null;
        String jsonStr = null;
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("f", "func_discuss_likes");
            jsonParams.put("disid", disIds);
            jsonParams.put("author", authors);
            // The hashed text is the decimal digits of disId, then of author, then the word likes;
            // for disId 12 and author 3 it is 123likes.
            String md5 = BukaUtils.md5(String.valueOf(disIds) + String.valueOf(authors) + "likes").toLowerCase();
            jsonParams.put("chk", md5);
            jsonParams.put("uid", uid);
            jsonParams.put("userkey", userKey);
            jsonStr = jsonParams.toString();
        } catch (JSONException e) {
            // A failure while building the JSON returns null without contacting the server.
            return result;
        }
        String response = api.postToServer(jsonStr);
        if (!TextUtils.isEmpty(response)) {
            result = BaseResponse.parse(response);
        }
        return result;
    }
}
