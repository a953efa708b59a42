/*
 * Parses a page of comments. parse reads a JSON string into a CommentListResponse whose comments
 * array holds one Comment per item. A Comment may carry a quoted topic (TopicComment) and a reply
 * (ReplyComment). Thumbnail lists at all three levels use the same rule: a URL goes through
 * replaceExtension with "webp" when that entry's webp flag is 1. Missing scalar keys fall back to
 * 0 or empty strings. A structural error stops parsing, but the partly filled result is still
 * returned.
 */
package cn.elvetro.manga.md.model.comment;

import android.text.TextUtils;

import cn.elvetro.manga.logic.BaseResponse;

import static app.util.BukaUtils.optInt;
import static app.util.BukaUtils.optJsonArray;
import static app.util.BukaUtils.optJsonObject;
import static app.util.BukaUtils.optString;
import static app.util.BukaUtils.replaceExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListResponse extends BaseResponse {

    /**
     * 是否有下一页
     */
    public boolean hasNext;

    public Comment[] comments;

    /**
     * Null or empty input gives null. When a JSONException occurs, it is printed and the object
     * built so far is returned. comments is then null if the error came before items, or it holds
     * null slots from the failing item onward.
     */
    public static CommentListResponse parse(String json) {

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        CommentListResponse result = new CommentListResponse();
        try {
            JSONObject resJson = new JSONObject(json);
            // retCode defaults to -1; this parser does not set msg.
            result.retCode = optInt(resJson, "ret", -1);
            result.hasNext = optInt(resJson, "hasnext", 0) == 1;

            // Without an items array, comments stays null while hasNext and retCode are still set.
            JSONArray itemsArray = optJsonArray(resJson, "items");
            if (itemsArray != null) {
                final int itemCount = itemsArray.length();
                result.comments = new Comment[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    final JSONObject itemJson = itemsArray.getJSONObject(i);

                    Comment item = new Comment();
                    item.parentId = optInt(itemJson, "parent", 0);
                    item.disId = optInt(itemJson, "disid", 0);
                    item.userId = optInt(itemJson, "userid", 0);
                    item.name = optString(itemJson, "name", "");
                    item.head = optString(itemJson, "head", "");
                    
                    optString(itemJson, "vip", "");

                    item.timeText = optString(itemJson, "timeintext", "");
                    item.text = optString(itemJson, "text", "");
                    item.title = optString(itemJson, "title", "");
                    item.v = optString(itemJson, "v", "");
                    item.vipStatus = optInt(itemJson, "vip_status", 0);
                    item.actor = optString(itemJson, "actor", "");
                    item.mid = optInt(itemJson, "mid", 0);

                    // thumbnails stays null without a thumbnails array. Every element must be an
                    // object; otherwise getJSONObject throws and parsing ends as described for
                    // parse.
                    JSONArray thumbnailsArray = optJsonArray(itemJson, "thumbnails");
                    if (thumbnailsArray != null) {
                        item.thumbnails = new String[thumbnailsArray.length()];

                        for (int j = 0; j < item.thumbnails.length; j++) {
                            final JSONObject objThumbnail = thumbnailsArray.getJSONObject(j);

                            // With webp equal to 1 the URL passes through replaceExtension with
                            // "webp". When webp is 0 or missing, the URL is kept as given, and a
                            // missing url gives an empty string.
                            boolean webp = optInt(objThumbnail, "webp", 0) == 1;
                            String url = optString(objThumbnail, "url", "");
                            if (webp) {
                                url = replaceExtension(url, "webp");
                            }
                            item.thumbnails[j] = url;
                        }
                    }
                    
                    item.vipPendant = optString(itemJson, "vip_pendant", "");

                    // topic stays null when the item has no topic object. Only userid, name,
                    // timeintext, text and thumbnails are read from topicJson itself.
                    JSONObject topicJson = optJsonObject(itemJson, "topic");
                    if (topicJson != null) {
                        item.topic = new TopicComment();
                        item.topic.userId = optInt(topicJson, "userid", 0);
                        item.topic.name = optString(topicJson, "name", "");
                        item.topic.timeText = optString(topicJson, "timeintext", "");
                        item.topic.text = optString(topicJson, "text", "");
                        optString(itemJson, "v", "");
                        optInt(itemJson, "vip_status", 0);
                        optString(itemJson, "actor", "");

                        JSONArray topicThumbnailsArray = optJsonArray(topicJson, "thumbnails");
                        if (topicThumbnailsArray != null) {
                            item.topic.thumbnails = new String[topicThumbnailsArray.length()];

                            for (int j = 0; j < item.topic.thumbnails.length; j++) {
                                final JSONObject objThumbnail = topicThumbnailsArray.getJSONObject(j);

                                boolean webp = optInt(objThumbnail, "webp", 0) == 1;
                                String url = optString(objThumbnail, "url", "");
                                if (webp) {
                                    url = replaceExtension(url, "webp");
                                }
                                item.topic.thumbnails[j] = url;
                            }
                        }
                    }

                    // reply stays null when there is no reply object. Its fields and thumbnails
                    // are read from replyJson using the same fallbacks as the item.
                    JSONObject replyJson = optJsonObject(itemJson, "reply");
                    if (replyJson != null) {
                        item.reply = new ReplyComment();

                        // The reply's own disid goes into replyId, which is separate from the
                        // outer item's disId.
                        item.reply.replyId = optInt(replyJson, "disid", 0);
                        item.reply.userId = optInt(replyJson, "userid", 0);
                        item.reply.name = optString(replyJson, "name", "");
                        item.reply.timeText = optString(replyJson, "timeintext", "");
                        item.reply.text = optString(replyJson, "text", "");
                        optString(itemJson, "v", "");
                        optInt(itemJson, "vip_status", 0);
                        optString(itemJson, "actor", "");

                        JSONArray replyThumbnailsArray = optJsonArray(replyJson, "thumbnails");
                        if (replyThumbnailsArray != null) {
                            item.reply.thumbnails = new String[replyThumbnailsArray.length()];

                            for (int j = 0; j < item.reply.thumbnails.length; j++) {
                                final JSONObject objThumbnail = replyThumbnailsArray.getJSONObject(j);

                                boolean webp = optInt(objThumbnail, "webp", 0) == 1;
                                String url = optString(objThumbnail, "url", "");
                                if (webp) {
                                    url = replaceExtension(url, "webp");
                                }
                                item.reply.thumbnails[j] = url;
                            }
                        }
                    }

                    // The item is stored only after all of its nested parts have parsed, so a
                    // failure inside an item leaves that slot null.
                    result.comments[i] = item;
                }
            }
        } catch (JSONException e) {
            // The exception is printed and not rethrown, so the partial result below is still
            // returned.
            e.printStackTrace();
        }
        return result;
    }

}
