package cn.elvetro.manga.logic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.BukaUtils;

/**
 * Server requests of the older lists: replies to a user's comments, a manga's chapters on a
 * standby site, the user's tickets, and the user's privacy flags.
 */
public class DataLoader {
    private final MangaApi api = new MangaApi();

    private JSONObject post(JSONObject request) {
        String reply = api.postToServer(request.toString());
        return BukaUtils.parseJsonObject(reply);
    }

    public ReplyPage getUserReplies(int userId, int page, int count) {
        JSONObject obj;
        try {
            JSONObject req = new JSONObject();
            req.put("f", "func_userdiscussm");
            req.put("handle", "query");
            req.put("uid", userId);
            req.put("reply", 1);
            req.put("start", page * count);
            req.put("count", count);
            obj = post(req);
        } catch (JSONException e) {
            return null;
        }
        if (obj == null) {
            return null;
        }
        ReplyPage result = new ReplyPage();
        result.code = BukaUtils.optInt(obj, "ret", -1);
        result.hasMore = BukaUtils.optInt(obj, "hasnext", 0) == 1;
        JSONArray items = BukaUtils.optJsonArray(obj, "ctt");
        if (items != null) {
            result.replyItems = new ReplyItem[items.length()];
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = BukaUtils.optJsonObjectAt(items, i);
                ReplyItem reply = new ReplyItem();
                reply.pid = BukaUtils.optInt(item, "parent", 0);
                reply.disId = BukaUtils.optInt(item, "disid", 0);
                reply.userId = BukaUtils.optInt(item, "userid", 0);
                reply.userName = BukaUtils.optString(item, "name", "");
                reply.content = BukaUtils.optString(item, "text", "");
                reply.linkCount = BukaUtils.optInt(item, "links", 0);
                reply.deleted = BukaUtils.optInt(item, "deleted", 0) == 1;
                reply.deletedMessage = BukaUtils.optString(item, "deletedmsg", "");
                result.replyItems[i] = reply;
            }
            result.replies = result.replyItems;
        }
        return result;
    }

    /**
     * The chapters of a manga on a standby site (func_getdetail_outside, as the web detail page
     * asks for it): siteId is the manga's id on that site.
     */
    public ChapterPage getStandbySiteChapters(int mangaId, int siteId) {
        JSONObject obj;
        try {
            JSONObject req = new JSONObject();
            req.put("f", "func_getdetail_outside");
            req.put("mid", mangaId);
            req.put("osmid", siteId);
            obj = post(req);
        } catch (JSONException e) {
            return null;
        }
        if (obj == null) {
            return null;
        }
        ChapterPage result = new ChapterPage();
        result.code = BukaUtils.optInt(obj, "ret", -1);
        JSONObject base = BukaUtils.optJsonObject(obj, "baseinfo");
        if (base != null) {
            result.title = BukaUtils.optString(base, "name", "");
        }
        JSONArray items = BukaUtils.optJsonArray(obj, "chapinfo");
        if (items != null) {
            result.chapters = new ChapterInfo2[items.length()];
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = BukaUtils.optJsonObjectAt(items, i);
                ChapterInfo2 chapter = new ChapterInfo2();
                chapter.mangaId = mangaId;
                chapter.cid = BukaUtils.optInt(item, "oscid", 0);
                chapter.chapterId = chapter.cid;
                chapter.chapterName = BukaUtils.optString(item, "cname", "");
                chapter.title = chapter.chapterName;
                result.chapters[i] = chapter;
            }
            result.chapterCount = result.chapters.length;
        }
        return result;
    }

    public TicketsResponse load(int type, String param) {
        UserManager um = UserManager.getInstance();
        JSONObject obj;
        try {
            JSONObject req = new JSONObject();
            req.put("f", "func_getuserticket");
            req.put("uid", um.getUser().getUserId());
            req.put("userkey", um.getUser().getUserKey());
            req.put("type", type);
            req.put("param", param);
            obj = post(req);
        } catch (JSONException e) {
            return null;
        }
        if (obj == null) {
            return null;
        }
        TicketsResponse result = new TicketsResponse();
        result.code = BukaUtils.optInt(obj, "ret", -1);
        JSONArray items = BukaUtils.optJsonArray(obj, "tickets");
        if (items != null) {
            result.tickets = new TicketItem[items.length()];
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = BukaUtils.optJsonObjectAt(items, i);
                TicketItem ticket = new TicketItem();
                ticket.id = BukaUtils.optInt(item, "ticketid", 0);
                ticket.ticketId = BukaUtils.optString(item, "ticketcode", "");
                ticket.orderId = BukaUtils.optInt(item, "orderid", 0);
                ticket.image.id = BukaUtils.optInt(item, "exhibitionid", 0);
                ticket.image.url = BukaUtils.optString(item, "pic", "");
                result.tickets[i] = ticket;
            }
        }
        return result;
    }

    public RequestResult updateFlags(String userKey, int flags) {
        SimpleResult reply = api.setUserMask(userKey, flags);
        if (reply == null) {
            return null;
        }
        RequestResult result = new RequestResult();
        result.code = reply.retCode;
        return result;
    }
}
