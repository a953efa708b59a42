/*
 * Models one comment as returned by the server and turns it into a topic item. fromJson reads a
 * comment object key by key with defaults, expanding the thumbnail and image arrays. toTopicItem
 * copies a subset of the fields into a new ComicDetail tagged with a type the caller gives. Two
 * items are equal when their comment ids match.
 */
package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.ImageInfo2;
import cn.elvetro.manga.md.model.ad.AdInfo;

import app.util.BukaUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentItem {
    //评论ID
    public int disId = 0;

    //被评论ID
    public int replyDisId = 0;

    //用户id
    public int userId = 0;

    //性别
    public int gender = 0;

    //昵称
    public String name = "";

    //头像链接
    public String headUrl = "";

    //评论内容。
    public String text = "";

    //评论内容。
    public CharSequence displayText = "";

    //评论数量
    public int replyCount = 0;

    //评论时间描述
    public String timeText = "";

    //是否是未读消息
    public int unread = 0;

    //所属于漫画名字
    public String mangaName = "";

    //漫画id
    public int mangaId = 0;

    //单个评论中的信息
    public String version = "";

    //是否置顶评论
    public boolean top = false;

    //客户端版本
    public int appVersion = 0;

    //VIP状态
    public int vipStatus;

    //活动角标
    public AdInfo badge;

    /**
     * 点赞数
     */
    public int likeCount = 0;
    /**
     * 不点赞
     */
    public int unlikeCount;

    /**
     * 大图相关
     */
    public String actorName;
    public String[] thumbnails;

    public ImageInfo2[] images;

    /**
     * VIP挂件
     */
    public String vipPendant;

    /**
     * Equality looks only at disId, so two parses of the same comment with different text or
     * counts compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof CommentItem) {
            CommentItem item = (CommentItem) obj;
            return item.disId == disId;
        }

        return false;
    }

    /**
     * Every missing key falls back to the default shown, so an object with none of the known keys
     * yields an item with disId 0 and empty strings.
     */
    public static CommentItem fromJson(JSONObject item) {
        CommentItem comic = new CommentItem();
        comic.disId = BukaUtils.optInt(item, "disid", 0);
        comic.userId = BukaUtils.optInt(item, "userid", 0);
        comic.replyCount = BukaUtils.optInt(item, "rc", 0);
        comic.gender = BukaUtils.optInt(item, "gender", 0);
        comic.name = BukaUtils.optString(item, "name", "");
        comic.text = BukaUtils.optString(item, "text", "");
        comic.timeText = BukaUtils.optString(item, "timeintext", "");
        comic.headUrl = BukaUtils.optString(item, "head", "");
        comic.unread = BukaUtils.optInt(item, "unread", 0);
        comic.mangaName = BukaUtils.optString(item, "mname", "");
        comic.mangaId = BukaUtils.optInt(item, "mid", 0);
        comic.version = BukaUtils.optString(item, "v", "");
        // Only the value 1 sets top; 0, 2 or a missing key leave it false.
        comic.top = BukaUtils.optInt(item, "top", 0) == 1;
        comic.appVersion = BukaUtils.optInt(item, "ver", 0);
        comic.replyDisId = BukaUtils.optInt(item, "r_disid", 0);
        comic.vipStatus = BukaUtils.optInt(item, "vip_status", 0);
        comic.actorName = BukaUtils.optString(item, "actor", "");
        comic.likeCount = BukaUtils.optInt(item, "lc", 0);
        comic.unlikeCount = BukaUtils.optInt(item, "unlc", 0);
        // When the "thumbnails" key is absent, thumbnails stays null; an empty JSON array gives an
        // empty Java array instead.
        JSONArray thumbArray = BukaUtils.optJsonArray(item, "thumbnails");
        if (thumbArray != null) {
            int count = thumbArray.length();
            comic.thumbnails = new String[count];
            for (int i = 0; i < count; i++) {
                JSONObject thumb = BukaUtils.optJsonObjectAt(thumbArray, i);
                // A thumbnail flagged with webp = 1 gets its URL extension replaced with webp; any
                // other value keeps the URL as sent.
                boolean isWebp = BukaUtils.optInt(thumb, "webp", 0) == 1;
                String url = BukaUtils.optString(thumb, "url", "");
                comic.thumbnails[i] = isWebp ? BukaUtils.replaceExtension(url, "webp") : url;
            }
        }

        // Same null-versus-empty rule as for thumbnails; each element is decoded by
        // ImageInfo2.parse.
        JSONArray imageArray = BukaUtils.optJsonArray(item, "images");
        if (imageArray != null) {
            int count = imageArray.length();
            comic.images = new ImageInfo2[count];
            for (int i = 0; i < count; i++) {
                JSONObject image = BukaUtils.optJsonObjectAt(imageArray, i);
                comic.images[i] = ImageInfo2.parse(image);
            }
        }


        comic.vipPendant = BukaUtils.optString(item, "vip_pendant", "");
        return comic;
    }

    /**
     * The returned topic shares the thumbnails and images arrays with the comment rather than
     * copies of them, and the comment's version string goes into topic.badge. likeCount,
     * unlikeCount, replyCount, mangaId, top and the AdInfo badge are not carried over.
     */
    public static ComicDetail toTopicItem(int type, CommentItem comic) {
        ComicDetail topic = new ComicDetail();
        topic.type = type;
        topic.disId = comic.disId;
        topic.replyDisId = comic.replyDisId;
        topic.userId = comic.userId;
        topic.timeText = comic.timeText;
        topic.text = comic.text;
        topic.appVersion = comic.appVersion;
        topic.name = comic.name;
        topic.headUrl = comic.headUrl;
        topic.badge = comic.version;
        topic.displayText = comic.displayText;
        topic.vipStatus = comic.vipStatus;
        topic.actorName = comic.actorName;
        topic.thumbnails = comic.thumbnails;
        topic.images = comic.images;
        topic.vipPendant = comic.vipPendant;
        return topic;
    }
}
