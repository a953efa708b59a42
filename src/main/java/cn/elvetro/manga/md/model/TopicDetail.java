/*
 * Parses a topic page into one object: the poster's user info and tags, the linked manga list, the
 * title, summary, links, like and comment counts and the viewer's like flag. The steps run in one
 * try in a fixed order, so a JSONException skips every later step and leaves those fields at their
 * defaults.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.logic.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import app.util.BukaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetail extends BaseResponse {
    public TopicUser user;
    public boolean liked; // 是否已点赞
    public String share; // 分享链接
    public int likes; // 点赞数
    public int comments; // 评论数
    public String title;
    public String summary; // 话题描述

    /**
     * Starts empty, so it is never null even when parsing stops early.
     */
    public List<MangaItem> mangas = new ArrayList<>();
    public String url; // 话题详情信息url

    public String reportUrl;

    /**
     * Never returns null, and retCode defaults to -1 when ret is absent.
     */
    public static TopicDetail parse(JSONObject jo) {
        TopicDetail topic = new TopicDetail();
        try {
            topic.retCode = BukaUtils.optInt(jo, "ret", -1);
            topic.msg = BukaUtils.optString(jo, "msg", "");

            TopicUser userInfo = new TopicUser();
            // getJSONObject throws if userinfo is missing. Then user stays null and the mangas,
            // title, counts and liked keep their defaults.
            JSONObject objUser = jo.getJSONObject("userinfo");
            userInfo.uid = BukaUtils.optInt(objUser, "uid", 0);
            userInfo.avatar = BukaUtils.optString(objUser, "avatar", "");
            userInfo.name = BukaUtils.optString(objUser, "name", "");
            // time_text is read from the topic object jo, not from userinfo.
            userInfo.timeText = BukaUtils.optString(jo, "time_text", "");

            // Tags are also read from the topic object. Without a tags key, userInfo.tags stays
            // null.
            if(jo.has("tags")) {
                JSONArray arrayTags = jo.getJSONArray("tags");
                int tagsLength = arrayTags.length();
                userInfo.tags = new String[tagsLength];
                for(int j = 0; j < tagsLength; j++){
                    String tag = arrayTags.getString(j);
                    userInfo.tags[j] = tag;
                }
            }

            // Only the exact value 1 means followed.
            int followed = BukaUtils.optInt(objUser, "followed", 0);
            if(followed == 1){
                userInfo.followed = true;
            }else{
                userInfo.followed = false;
            }
            topic.user = userInfo;

            // Each manga needs an object element; a non-object element throws and ends parsing
            // here.
            if(jo.has("mangas")) {
                JSONArray array = jo.getJSONArray("mangas");
                for(int i = 0;i < array.length();i++){
                    JSONObject item = array.getJSONObject(i);
                    MangaItem mangaItem = new MangaItem();
                    int mid = BukaUtils.optInt(item, "mid", 0);
                    mangaItem.setMid(mid);
                    String mangaName = BukaUtils.optString(item, "name", "");
                    mangaItem.setName(mangaName);
                    String author = BukaUtils.optString(item, "author", "");
                    mangaItem.setAuthor(author);
                    String dir = BukaUtils.optString(item, "logodir", "");
                    String logo = BukaUtils.optString(item, "logo", "");
                    // The logo URL is built from the logodir and logo values; the manga summary is
                    // left unset.
                    dir = BukaUtils.buildImageUrl(dir, logo);
                    mangaItem.setLogo(dir);
                    int type = BukaUtils.optInt(item, "type", 0);
                    mangaItem.setType(type);
                    topic.mangas.add(mangaItem);
                }
            }

            // These are read only after the user and manga steps succeed.
            topic.title = BukaUtils.optString(jo, "title", "");
            topic.summary = BukaUtils.optString(jo, "summary", "");
            topic.url = BukaUtils.optString(jo, "url", "");
            topic.likes = BukaUtils.optInt(jo, "likes", 0);
            topic.comments = BukaUtils.optInt(jo, "comments", 0);
            topic.share = BukaUtils.optString(jo, "share", "");
            topic.reportUrl = BukaUtils.optString(jo, "report_url", "");

            // Only the exact value 1 marks the topic as liked by the viewer.
            int liked = BukaUtils.optInt(jo, "liked", 0);
            if(liked == 1){
                topic.liked = true;
            }else{
                topic.liked = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return topic;
    }
}
