/*
 * Builds JSON requests for one server endpoint, posts them, and turns the JSON replies into result
 * objects. Most public methods put an "f" function name and its arguments into a JSONObject and
 * pass the string to postToServer, which picks the test or normal request URL and calls
 * postWithAuth. postWithAuth URL-encodes the body and hands it to sendRequest, which signs it with
 * an md5 of the body plus the current auth code, adds device, locale, channel and login fields,
 * posts it gzipped, and can repeat the post on other hosts. The auth code is state shared by every
 * call on an instance: it starts from the value built in the constructor and is replaced when a
 * reply carries ret 2 and a new code, after which the request is sent once more. Many methods
 * return null when the body cannot be built, the reply is empty, or the reply does not parse, so
 * callers should check for null.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import app.support.ActivityStack;
import app.support2.DeviceIdUtil;

import cn.elvetro.manga.md.db.buka.ArticleMessage;
import cn.elvetro.manga.md.model.ArrayResult;
import cn.elvetro.manga.md.model.ComicListResult;
import cn.elvetro.manga.md.model.ImageInfo2;
import cn.elvetro.manga.md.model.PictureResult;
import cn.elvetro.manga.md.model.SplashInfo;
import cn.elvetro.manga.md.model.ad.AdInfo;
import cn.elvetro.manga.md.model.comic.SortedComicListResponse;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import cn.elvetro.manga.md.model.item.EventInfo;
import cn.elvetro.manga.ui.BukaApp;

import app.util.BukaUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own auth code, so a code refreshed during one call is used by every
 * later call on the same instance.
 */
public class MangaApi {
    /**
     * Secret mixed into every request signature; set in the constructor, replaced in postWithAuth
     * and read through getAuthCode.
     */
    String authCode;

    /**
     * Builds the starting auth code from numeric constants in three passes: one digit string is
     * turned into a list of slice widths, a second long digit string is cut by those widths, and
     * each slice is read as a decimal character code.
     */
    public MangaApi() {
        // Decodes the initial auth code from packed digit groups
        String tmpStr = String.valueOf(911111193);
        StringBuffer bf = new StringBuffer(tmpStr);
        bf.reverse();
        String reversed = bf.toString();

        bf = new StringBuffer();
        // For every position except the last, the character code of the digit is lowered by 55
        // when it is above 50 and is otherwise replaced by 3. The last position is copied
        // unchanged. The loop reads tmpStr, the string before reversal, and takes its bound from
        // reversed, which has the same length.
        for (int i = 0; i < reversed.length(); i++) {
            if (i < reversed.length() - 1) {
                int v = tmpStr.charAt(i);
                if (v > 50) {
                    v -= 55;
                } else {
                    v = 3;
                }

                bf.append(v);
            } else {
                bf.append(tmpStr.charAt(i));
            }
        }

        // Appending an int to a StringBuffer writes its decimal digits, so data ends up as one
        // long run of digits made from the three constants in order.
        StringBuffer data = new StringBuffer();
        StringBuffer code = new StringBuffer();
        data.append(1129711511);
        data.append(511911111);
        data.append(410032);

        // Reversing again puts the widths back in the order that the slicing loop consumes them
        // from the start of data.
        bf = bf.reverse();
        tmpStr = bf.toString();

        int s = 0;
        int e;
        // Each digit is a width. The next that many characters of data, starting at s, are parsed
        // as a decimal number and cast to a char, and s moves to the end of that slice. The widths
        // must add up to no more than the length of data, or substring throws.
        for (int i = 0; i < tmpStr.length(); i++) {
            e = Integer.valueOf("" + tmpStr.charAt(i)) + s;
            code.append((char)Integer.valueOf(data.substring(s, e)).intValue());
            s = e;
        }

        // The same fixed suffix follows the decoded characters, so it is part of the starting
        // code.
        code.append("error!");
        authCode = code.toString();
    }

    /**
     * Posts the signed form to url and returns the raw reply text. When the first post does not
     * return early, it reports the function name and then may send the same form to other hosts.
     * attachment and extra arrive already encoded from postWithAuth.
     */
    private String sendRequest(String url, String jsonBody,
            String code, String attachment, String extra) {
        // The signature c is the md5 of the URL-encoded body followed by the auth code. A change
        // to either the body or the code gives a different signature, which is why postWithAuth
        // signs again after it replaces the code.
        String sc = BukaUtils.md5(jsonBody + code);
        ArrayList<NamedValue> postParams = new ArrayList<NamedValue>();
        postParams.add(new KeyValuePair("i", jsonBody));
        postParams.add(new KeyValuePair("c", sc));
        postParams.add(new KeyValuePair("z", "1"));
        postParams.add(new KeyValuePair("p", "android"));
        postParams.add(new KeyValuePair("v", Integer.toString(BukaUtils.getGridSpan())));
        postParams.add(new KeyValuePair("cv", Integer.toString(AppInfo.getVersionCode())));
        postParams.add(new KeyValuePair("chn", ChannelHelper.getChannel()));
        postParams.add(new KeyValuePair("hd", Integer.toString(VersionType.isFormalVersion() ? 1 : 0)));
        postParams.add(new KeyValuePair("uc", DeviceIdUtil.getDeviceId()));
        postParams.add(new KeyValuePair("ml", Build.MODEL));
        // Raw UTC offset in whole hours: milliseconds divided by 3600 and then by 1000, with
        // integer division truncating toward zero. For example 28,800,000 ms gives 8, and a
        // half-hour zone of 19,800,000 ms gives 5500 and then 5.
        postParams.add(new KeyValuePair("tzro", Integer.toString(((TimeZone.getDefault().getRawOffset())/3600)/1000)));
        // Language and country come from the app's current resource configuration, not from the
        // SIM. The SIM country is sent separately as sctry.
        postParams.add(new KeyValuePair("llng", BukaApp.instance.getResources().getConfiguration().locale.getLanguage()));
        postParams.add(new KeyValuePair("lctry", BukaApp.instance.getResources().getConfiguration().locale.getCountry()));
        TelephonyManager tm = (TelephonyManager) BukaApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
        postParams.add(new KeyValuePair("sctry", tm.getSimCountryIso()));
        // myuid is sent only while UserManager reports a valid login, so requests made without a
        // login carry no user id.
        if(UserManager.getInstance().isLoginValid()) {
            postParams.add(new KeyValuePair("myuid", String.valueOf(UserManager.getInstance().getUser().getUserId())));
        }
        // An empty or null attachment or extra adds no field at all. postWithAuth passes null for
        // the parts the caller did not supply.
        if (!TextUtils.isEmpty(attachment)) {
            postParams.add(new KeyValuePair("data", attachment));
        }
        if (!TextUtils.isEmpty(extra)) {
            postParams.add(new KeyValuePair("client_data", extra));
        }

        HttpResponse rt = BukaUtils.httpPostGzip(url, postParams);
        // When the post reports success false while the status is 200, its message is returned at
        // once. In that case no error report is made and no other host is tried.
        if (!rt.success && rt.status == 200) {
            return rt.msg;
        }

        // The body is URL-decoded again so its "f" name can be reported for the failing call. A
        // body that does not decode, or has no "f", is ignored without a report.
        if (AccountManager2.getInstance().getCount() > 0) {
            try {
                JSONObject obj = new JSONObject(URLDecoder.decode(jsonBody, "UTF8"));
                String fname = obj.getString("f");
                BukaUtils.reportApiError(fname);
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e) {
            }
        }
        // request failed: retry on the other server hosts
        if (AccountManager2.getInstance().getCount() != 0) {
            // Every host in serverHosts except the current one is tried in list order. setHost
            // changes the global host before each post, so the last host tried stays selected for
            // later calls.
            String oldHost = PathConfig.getHost();
            for (String host : PathConfig.serverHosts) {
                if (host.equals(oldHost)) {
                    continue;
                }
                PathConfig.setHost(host);
                // The URL is rebuilt by plain text replacement of the old host. url must contain
                // the host exactly as getHost returns it, or the same URL is posted again.
                rt = BukaUtils.httpPostGzip(url.replace(oldHost, host), postParams);
                // The loop stops at the first retry whose result reports success false. Any other
                // result moves on to the next host.
                if (!rt.success) {
                    break;
                }
            }
        }

        // The message of the last attempt is returned whatever its outcome. Callers see a failure
        // only through the content of that text.
        return rt.msg;
    }

    /**
     * Reads the current code while holding the lock of the String object itself. postWithAuth
     * assigns a new code inside a similar block.
     */
    private String getAuthCode() {
        synchronized (authCode) {
            return authCode;
        }
    }

    /**
     * Shorthand for queryDiscussWithOrder with reverse set to true, for callers that do not choose
     * an order.
     */
    private ChapterListResult3 queryDiscuss(int queryType, boolean bTop,
            int uid, int start, int count)
    {
        return queryDiscussWithOrder(queryType, bTop, uid, start, count, true);
    }

    /**
     * Queries discussions for one id. queryType decides which key the id is sent under: 1 sends
     * parent, 2 sends uid, and any other value sends mid. getDiscussListByParent passes 1,
     * getUserDiscussList passes 2 and getDiscussListByMid passes 0.
     */
    private ChapterListResult3 queryDiscussWithOrder(int queryType,
            boolean bTop, int uid, int start, int count, boolean reverse)
    {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_userdiscussm");
            obj.put("handle", "query");
            if (queryType == 1) {
                obj.put("parent", uid);
            } else if (queryType == 2) {
                obj.put("uid", uid);
            } else {
                obj.put("mid", uid);
            }

            // reset is sent only when bTop is true. getDiscussListByParent passes bTop through,
            // and getUserDiscussListAndReset always passes true.
            if (bTop) {
                obj.put("reset", 1);
            }
            obj.put("start", start);
            obj.put("count", count);
            obj.put("ver", 2);
            obj.put("reverse", reverse ? 1 : 0);

            jsonBody = obj.toString();

        } catch (JSONException e) {
            return null;
        }

        // postWithAuth returns an empty string after any encoding or JSON failure, so this equals
        // check covers those cases as well as an empty reply.
        String response = postToServer(jsonBody);
        if (response.equals("")) {
            return null;
        }

        ChapterListResult3 data = new ChapterListResult3();
        try {
            JSONObject obj = new JSONObject(response);
            // getInt makes ret required. A reply without an integer ret throws, and the whole call
            // returns null.
            data.retCode = obj.getInt("ret");
            data.msg = BukaUtils.optString(obj, "msg", "");

            // Several server values are kept under other names. postrestrict goes into count,
            // locked == 1 into free, lockedmsg into message, allowimage into hasMore (treated as 1
            // when missing) and allowimage_tip into title.
            if (obj.has("postrestrict")) {
                data.count = obj.getInt("postrestrict");
            }
            if (obj.has("locked")) {
                data.free = (obj.getInt("locked") == 1);
            }
            if (obj.has("lockedmsg")) {
                data.message = obj.getString("lockedmsg");
            }
            data.hasMore = 1 == BukaUtils.optInt(obj, "allowimage", 1);
            data.title = BukaUtils.optString(obj, "allowimage_tip", "");

            // When the reply has no ctt, chapters stays unset, so callers must handle a missing
            // array as well as an empty one.
            if (obj.has("ctt")) {
                JSONArray arr = obj.getJSONArray("ctt");
                if (arr == null) {
                    return null;
                }

                int cnt = arr.length();
                JSONObject item;
                data.chapters = new CommentItem[cnt];
                for (int i = 0; i < cnt; i++) {
                    item = BukaUtils.optJsonObjectAt(arr, i);
                    data.chapters[i] = CommentItem.fromJson(item);
                }
            }

            // Items under hot_topics fill volumes in the same way that ctt fills chapters. A
            // hot_topics object without items leaves volumes unset.
            if (obj.has("hot_topics")) {
                JSONObject subObj = obj.getJSONObject("hot_topics");
                if (subObj.has("items")) {
                    JSONArray sutArr = subObj.getJSONArray("items");
                    int volCount = sutArr.length();
                    JSONObject item;
                    data.volumes = new CommentItem[volCount];
                    for (int j = 0; j < volCount; j++) {
                        item = BukaUtils.optJsonObjectAt(sutArr, j);
                        data.volumes[j] = CommentItem.fromJson(item);
                    }
                }

                // The value of more is read and thrown away. A value that is not an integer still
                // raises JSONException, and the call then returns null.
                if (subObj.has("more")) {
                    subObj.getInt("more");
                }
            }

            // hasnext == 1 is stored in locked.
            if (obj.has("hasnext")) {
                data.locked = obj.getInt("hasnext") == 1;
            }

            // Ads go into pages at the same index as in the reply. An entry that AdInfo.parse
            // returns null for leaves a null slot, so the array length matches the ads count.
            if (obj.has("ads")) {
                JSONArray adsArray = obj.getJSONArray("ads");
                if (null != adsArray) {
                    int cnt = adsArray.length();
                    data.pages = new AdInfo[cnt];
                    JSONObject itemAd;
                    for (int i = 0; i < cnt; i++) {
                        // getJSONObject throws for an entry that is not an object, and that makes
                        // the whole query return null.
                        itemAd = adsArray.getJSONObject(i);
                        AdInfo item = AdInfo.parse(itemAd);
                        if (null != item) {
                            data.pages[i] = item;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return data;
    }

    /**
     * Fetches one discussion by parent and disid, and maps only the first ctt entry into a
     * ComicDetail.
     */
    public ItemResult getDiscussDetail(int parentId, int disId) {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_userdiscussm");
            obj.put("handle", "query");
            obj.put("parent", parentId);
            obj.put("disid", disId);
            obj.put("ver", 2);
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }

        String response = postToServer(jsonBody);
        if (response.equals("")) {
            return null;
        }

        if (TextUtils.isEmpty(response)) {
            return null;
        }

        ItemResult ret = new ItemResult();
        try {
            JSONObject obj = new JSONObject(response);
            // Unlike queryDiscussWithOrder, a missing ret gives -1 here instead of failing the
            // call.
            ret.retCode = BukaUtils.optInt(obj, "ret", -1);
            ret.msg = BukaUtils.optString(obj, "msg", "");

            if (obj.has("ctt")) {
                JSONArray jArray = obj.getJSONArray("ctt");
                // When ctt is empty, detail stays null but ret is still returned with its code and
                // message.
                if (jArray.length() > 0) {
                    JSONObject jObj = jArray.getJSONObject(0);
                    ret.detail = new ComicDetail();
                    ret.detail.parentId = BukaUtils.optInt(jObj, "parent", 0);
                    ret.detail.disId = BukaUtils.optInt(jObj, "disid", 0);
                    ret.detail.rDisId = BukaUtils.optInt(jObj, "r_disid", 0);
                    // r_userid, s, unread, ustatus and gender are read and thrown away, and the
                    // same holds for the reads on the lines below.
                    BukaUtils.optInt(jObj, "r_userid", 0);
                    ret.detail.userId = BukaUtils.optInt(jObj, "userid", 0);
                    ret.detail.time = BukaUtils.optString(jObj, "t", "");
                    BukaUtils.optInt(jObj, "s", 0);
                    ret.detail.text = BukaUtils.optString(jObj, "text", "");
                    BukaUtils.optInt(jObj, "unread", 0);
                    ret.detail.version = BukaUtils.optInt(jObj, "ver", 0);
                    BukaUtils.optInt(jObj, "ustatus", 0);
                    ret.detail.name = BukaUtils.optString(jObj, "name", "");
                    ret.detail.head = BukaUtils.optString(jObj, "head", "");
                    BukaUtils.optInt(jObj, "gender", 0);
                    ret.detail.badge = BukaUtils.optString(jObj, "v", "");
                    ret.detail.vipStatus = BukaUtils.optInt(jObj, "vip_status", 0);
                    ret.detail.actor = BukaUtils.optString(jObj, "actor", "");
                    JSONArray thumbArray = BukaUtils.optJsonArray(jObj, "thumbnails");
                    if (null != thumbArray) {
                        JSONObject jImg;
                        ret.detail.thumbnails = new String[thumbArray.length()];
                        int iimgType;
                        boolean bAcceptWebp;
                        for (int i = 0; i < ret.detail.thumbnails.length; i++) {
                            jImg = thumbArray.getJSONObject(i);

                            // When a thumbnail has webp 1, replaceExtension swaps its URL
                            // extension for webp; for example a .jpg thumbnail is returned ending
                            // in .webp. Any other value keeps the URL unchanged.
                            iimgType = BukaUtils.optInt(jImg, "webp", 0);
                            bAcceptWebp = (iimgType == 1);

                            String url = BukaUtils.optString(jImg, "url", "");
                            ret.detail.thumbnails[i] = bAcceptWebp ? BukaUtils.replaceExtension(url, "webp") : url;
                        }
                    }
                    JSONArray imageArray = BukaUtils.optJsonArray(jObj, "images");
                    if (null != imageArray) {
                        // Each image entry must be a JSON object, or getJSONObject throws and the
                        // whole result becomes null.
                        ret.detail.images = new ImageInfo2[imageArray.length()];
                        for (int i = 0; i < ret.detail.images.length; i++) {
                            ret.detail.images[i] = ImageInfo2.parse(imageArray.getJSONObject(i));
                        }
                    }
                    ret.detail.vipPendant = BukaUtils.optString(jObj, "vip_pendant", "");
                }
            }

        } catch (JSONException e) {
            return null;
        }

        return ret;
    }

    /**
     * Lists discussions under one parent id with the default reverse order.
     */
    public ChapterListResult3 getDiscussListByParent(int disId,
            boolean bTop, int start, int count)
    {
        return queryDiscuss(1, bTop, disId, start, count);
    }

    /**
     * Same query as getDiscussListByParent, but the caller chooses the order.
     */
    public ChapterListResult3 getDiscussListByParentOrder(int disId,
            boolean bTop, int start, int count, boolean reverse)
    {
        return queryDiscussWithOrder(1, bTop, disId, start, count, reverse);
    }

    /**
     * Posts an optional list of edits together with plt and token, and maps the returned items
     * into ReadProgress2 entries.
     */
    public ItemPageResult getFavorListWithEdits(
            String userKey, JSONArray arr,
            boolean bShowList, int plt, String token)
    {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_userfavorlist2");
            // A null userKey is sent as an empty string instead of JSON null.
            obj.put("userkey", userKey != null ? userKey : "");
            obj.put("showlist", bShowList ? 1 : 0);

            // editlist is left out when arr is null, so the same call can fetch the list without
            // sending changes.
            if (arr != null) {
                obj.put("editlist", arr);
            }
            obj.put("plt", plt);
            obj.put("token", token);

            jsonBody = obj.toString();

        } catch (JSONException e) {
            return null;
        }

        String response = postToServer(jsonBody);
        if (response.equals("")) {
            return null;
        }

        if (!TextUtils.isEmpty(response)) {
            ItemPageResult ret = null;
            // When parseJsonObject gives null, ret stays null and the method returns null.
            JSONObject obj = BukaUtils.parseJsonObject(response);
            if (obj != null) {
                ret = new ItemPageResult();
                ret.retCode = BukaUtils.optInt(obj, "ret", -1);
                ret.msg = BukaUtils.optString(obj, "msg", "");
                // canbedelete == 1 is stored in hasMore.
                ret.hasMore = (BukaUtils.optInt(obj, "canbedelete", 0) == 1);
                JSONArray array = BukaUtils.optJsonArray(obj, "items");
                if (null != array) {
                    ret.items = new ReadProgress2[array.length()];
                    for (int i = 0; i < ret.items.length; i++) {
                        JSONObject item = BukaUtils.optJsonObjectAt(array, i);
                        ReadProgress2 progress = new ReadProgress2();
                        // The userid of each item is read and thrown away, so only ids, picture
                        // position and time are kept.
                        BukaUtils.optInt(item, "userid", 0);
                        progress.mangaId = BukaUtils.optInt(item, "mid", 0);
                        progress.chapterId = BukaUtils.optInt(item, "cid", 0);
                        progress.picId = BukaUtils.optInt(item, "pic", 0);
                        progress.picName = BukaUtils.optString(item, "pname", "");
                        progress.operTime = BukaUtils.optString(item, "opertime", "");
                        ret.items[i] = progress;
                    }
                }
            }
            return ret;
        }
        return null;
    }

    /**
     * Lists a user's discussions (query type 2) without reset.
     */
    public ChapterListResult3 getUserDiscussList(int disId, int start, int count) {
        return queryDiscuss(2, false, disId, start, count);
    }

    /**
     * Same as getUserDiscussList but with reset sent.
     */
    public ChapterListResult3 getUserDiscussListAndReset(int disId, int start, int count) {
        return queryDiscuss(2, true, disId, start, count);
    }

    /**
     * Fetches ads and sends the caller's userKey as the extra argument of postWithAuth, which puts
     * it Base64-encoded into client_data instead of into the JSON body.
     */
    public ComicListResult getAds(int type, int mid, int userId, JSONArray aids, String userKey, Map<String, String> options) {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_getads");
            obj.put("type", type);
            obj.put("mid", mid);
            obj.put("uid", userId);
            obj.put("aids", aids);
            // options entries are written after the fixed keys and replace any of them with the
            // same name. For example an options key "mid" overrides the mid argument.
            for (String key : options.keySet()) {
                obj.put(key, options.get(key));
            }
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }

        // Chooses the test or normal URL in the same way postToServer does, because this call
        // needs postWithAuth's extra argument.
        String serverUrl = TestModeConfig.instance.isTestMode() ? PathConfig.getTestRequestUrl() : PathConfig.getRequestUrl();
        String response = postWithAuth(serverUrl, jsonBody, null, userKey);
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        if (TextUtils.isEmpty(response)) {
            return null;
        }

        // interval is stored in page and start in pageCount, both 1 when missing.
        ComicListResult ret = new ComicListResult();
        try {
            JSONObject obj = new JSONObject(response);
            ret.retCode = BukaUtils.optInt(obj, "ret", -1);
            ret.msg = BukaUtils.optString(obj, "msg", "");
            ret.page = BukaUtils.optInt(obj, "interval", 1);
            ret.pageCount = BukaUtils.optInt(obj, "start", 1);
            JSONArray array = BukaUtils.optJsonArray(obj, "data");
            if (null != array) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject itemJson = array.getJSONObject(i);
                    // Each parsed ad is added to items as it comes, including a null from
                    // AdInfo.parse.
                    AdInfo item = AdInfo.parse(itemJson);
                    ret.items.add(item);
                }
            }
        } catch (JSONException e) {
        }

        // A JSON error part way through still returns ret with whatever was filled before the
        // error, not null.
        return ret;
    }

    /**
     * Submits a feedback message and returns the session entries listed in the reply.
     */
    public cn.elvetro.manga.md.model.shelf.ItemListModel sendFeedback(String userKey, String userId, String appId, String extra, int typ, String logs, String email) {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_user_feedback");
            obj.put("userkey", userKey);
            // Arguments go out under other keys: userId as deviceid, appId as pushid, extra as msg
            // and logs as extra. app and plt are always 1.
            obj.put("deviceid", userId);
            obj.put("pushid", appId);
            obj.put("msg", extra);
            obj.put("type", typ);
            obj.put("extra", logs);
            obj.put("contact", email);
            obj.put("app", 1);
            obj.put("plt", 1);
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }

        String response = postToServer(jsonBody);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        if (!TextUtils.isEmpty(response)) {
            cn.elvetro.manga.md.model.shelf.ItemListModel model = new cn.elvetro.manga.md.model.shelf.ItemListModel();
            // parseJsonObject is used here instead of the JSONObject constructor, so a reply that
            // does not parse throws nothing at this point.
            JSONObject jsonObj = BukaUtils.parseJsonObject(response);
            model.retCode = BukaUtils.optInt(jsonObj, "ret", -1);
            model.msg = BukaUtils.optString(jsonObj, "msg", "");
            JSONArray sessionsArray = BukaUtils.optJsonArray(jsonObj, "sessions");
            if (sessionsArray != null) {
                JSONObject item;
                int len = sessionsArray.length();
                for (int i = 0; i < len; i++) {
                    item = BukaUtils.optJsonObjectAt(sessionsArray, i);
                    cn.elvetro.manga.md.model.shelf.FeedbackMessage session = new cn.elvetro.manga.md.model.shelf.FeedbackMessage();
                    // id and time of each session are read and thrown away. Only text, side and
                    // type are kept.
                    BukaUtils.optInt(item, "id", 0);
                    session.text = BukaUtils.optString(item, "msg", "");
                    session.side = BukaUtils.optInt(item, "msg_type", 0);
                    session.conversationType = BukaUtils.optInt(item, "feedback_type", 0);
                    BukaUtils.optString(item, "time", "");
                    model.items.add(session);
                }
            }
            return model;
        }
        return null;
    }

    /**
     * Asks the server about an activation URL for one email and leaves the parsing of the reply to
     * BaseResponse.parse.
     */
    public BaseResponse getActivateUrl(String email) {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_getactivateurl");
            obj.put("email", email);
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }
        String response = postToServer(jsonBody);
        if(response.equals("")) {
            return null;
        }
        return BaseResponse.parse(response);
    }

    /**
     * Requests a verification code of the given type for a phone number. ApiResponse.fromJson
     * parses the reply.
     */
    public ApiResponse getVerifyCode(int type, String phone)
    {
        String jsonBody = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_getvcode");
            obj.put("type", type);
            obj.put("phone_num", phone);
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }
        String response = postToServer(jsonBody);
        if (response.equals("")) {
            return null;
        }

        return ApiResponse.fromJson(response);
    }

    /**
     * Sets one profile field, with field used as the JSON key and value as its string. A null
     * userKey returns null before any request is made.
     */
    public SimpleResult setUserInfo(String userKey, String field, String value) {
        if(userKey == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_usersetinfo");
            obj.put("userkey", userKey);
            obj.put(field, value);
            // The request is posted inside the try, so a JSONException from either building or
            // sending leads to null.
            String response = postToServer(obj.toString());
            if (response.equals("")) {
                return null;
            }

            return SimpleResult.parse6(response);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The mask is sent as its decimal string through setUserInfo. For example 5 is sent as "5"
     * under the key mask.
     */
    public SimpleResult setUserMask(String userKey, int mask) {
        return setUserInfo(userKey, "mask", Integer.toString(mask));
    }

    /**
     * Registers a push token with the user's mask. mids is added only when the array is non-null.
     */
    public BaseResponse registerPushToken(String token, int plt, int userId, int mask, JSONArray mArray) {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_push_token");
            obj.put("token", token);
            obj.put("plt", plt);
            obj.put("userid", userId);
            obj.put("mask", mask);
            if(mArray != null) {
                obj.put("mids", mArray);
            }
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }
        String response = postToServer(jsonBody);
        if(TextUtils.isEmpty(response)) {
            return null;
        }

        return BaseResponse.parse(response);
    }

    /**
     * Follows or unfollows a user. A userId of 0 returns null without a request.
     */
    public BaseResponse followUser(int userId, String userKey, boolean isFollow)
    {
        if (0 == userId) {
            return null;
        }

        String response = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_follow_user");
            obj.put("uid", userId);
            obj.put("userkey", userKey);
            // act is 0 to follow and 1 to unfollow.
            obj.put("act", isFollow ? 0 : 1);

            response = postToServer(obj.toString());
        } catch (Exception e) {
            return null;
        }

        if(TextUtils.isEmpty(response)) {
            return null;
        }

        return BaseResponse.parse(response);
    }

    /**
     * Logs in with plt and token plus profile fields, and maps the returned userinfo object into
     * UserInfoData.
     */
    public UserInfoData userLogin(int plt, String token, String username, String userPhoto,
                                  int gender, String city, String birthday, int attach, int e_plt, String e_token, String e_openid) {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_userlogin2");
            obj.put("plt", plt);
            obj.put("token", token);
            obj.put("name", username);
            obj.put("head", userPhoto);
            obj.put("gender", gender);
            obj.put("city", city);
            obj.put("birthday", birthday);
            obj.put("attach", attach);
            obj.put("e_plt", e_plt);
            obj.put("e_token", e_token);
            obj.put("open_id", e_openid);
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }

        String response = postToServer(jsonBody);
        if (response.equals("")) {
            return null;
        }
        UserInfoData data = new UserInfoData();
        try {
            JSONObject obj = new JSONObject(response);
            // ret is required. A reply without it throws, and login returns null.
            data.retCode = obj.getInt("ret");
            data.msg = BukaUtils.optString(obj, "msg", "");

            if (obj.has("userinfo")) {
                Object obj2 = obj.get("userinfo");
                // A userinfo value that is not a JSON object is skipped, and data then holds only
                // ret and msg.
                if (obj2 != null && obj2 instanceof JSONObject) {
                    JSONObject userInfo = (JSONObject) obj2;

                    data.userId = BukaUtils.optInt(userInfo, "userid", 0);
                    data.userKey = BukaUtils.optString(userInfo, "userkey", "");
                    data.userName = BukaUtils.optString(userInfo, "name", "");
                    data.proImageUrl = BukaUtils.optString(userInfo, "head", "");
                    data.gender = BukaUtils.optInt(userInfo, "gender", 0);
                    data.isNewUser = (BukaUtils.optInt(userInfo, "newuser", 0) == 1);
                    data.isUserNameConflict = (BukaUtils.optInt(userInfo, "nameconflict", 0) == 1);
                    data.from = BukaUtils.optString(userInfo, "area", "");
                    data.birthday = BukaUtils.optString(userInfo, "birthday", "");
                    data.signature = BukaUtils.optString(userInfo, "intro", "");
                    data.mask = BukaUtils.optInt(userInfo, "mask", 0);
                    // banner is stored in mail. Below it, vip actor goes into token,
                    // topic_image_num into level, reply_image_num into score and mob_phone into
                    // loginKey.
                    data.mail = BukaUtils.optString(userInfo, "banner", "");

                    JSONObject vipObj = BukaUtils.optJsonObject(userInfo, "vip");
                    if(vipObj != null) {
                        data.status = BukaUtils.optInt(vipObj, "status", 0);
                        data.token = BukaUtils.optString(vipObj, "actor", "");
                    }
                    data.level = BukaUtils.optInt(userInfo, "topic_image_num", 0);
                    data.score = BukaUtils.optInt(userInfo, "reply_image_num", 0);
                    // last_signin is sent in seconds and stored in milliseconds. For example 60
                    // becomes 60000, and a missing value stays 0.
                    data.lastLoginTime = BukaUtils.optLong(userInfo, "last_signin", 0) * 1000;
                    data.loginKey = BukaUtils.optString(userInfo, "mob_phone", "");
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return data;
    }

    /**
     * Cancels one shop order for the user and parses the reply with BaseResponse.parse.
     */
    public BaseResponse cancelOrder(int userId, String userKey, int orderId)
    {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_shop_cancelorder");
            obj.put("userid", userId);
            obj.put("userkey", userKey);
            obj.put("orderid", orderId);
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }
        String response = postToServer(jsonBody);
        if(TextUtils.isEmpty(response)) {
            return null;
        }
        return BaseResponse.parse(response);
    }

    /**
     * Most requests go through here. The test or normal URL is chosen again on each call, and no
     * attachment or extra is sent.
     */
    public String postToServer(String jsonBody) {
        String url = TestModeConfig.instance.isTestMode() ? PathConfig.getTestRequestUrl() : PathConfig.getRequestUrl();
        return postWithAuth(url, jsonBody, null, null);
    }

    /**
     * Encodes the body and the optional parts, sends them with the current auth code, and handles
     * a code refresh. Returns "" after any encoding or JSON error, including a reply that is not a
     * JSON object with an integer ret.
     */
    public String postWithAuth(String url, String jsonBody, String attachment, String extra) {
        String encodeBody;
        try {
            encodeBody = URLEncoder.encode(jsonBody, "UTF8");

            String encodeData = null;
            String encodeExtra = null;
            if(!TextUtils.isEmpty(attachment)) {
                // attachment is turned into bytes in the platform's default charset,
                // Base64-encoded with DEFAULT (which adds line breaks) and then URL-encoded. extra
                // uses NO_WRAP and is not URL-encoded.
                encodeData = URLEncoder.encode(Base64.encodeToString(attachment.getBytes(), Base64.DEFAULT), "utf-8");
            }
            if(!TextUtils.isEmpty(extra)) {
                encodeExtra = Base64.encodeToString(extra.getBytes(), Base64.NO_WRAP);
            }

            String response = sendRequest(url, encodeBody, getAuthCode(), encodeData, encodeExtra);

            // Each reply is parsed here only to check for bind_phone and ret. The reply string
            // itself is what callers receive.
            JSONObject obj = new JSONObject(response);
            // bind_phone is passed to showNoticeDialog on every reply, including when it is absent
            // from the reply.
            ActivityStack.showNoticeDialog(BukaUtils.optJsonObject(obj, "bind_phone"));
            if (obj.getInt("ret") == 2) { // the server sent a new auth code; retry with it
                String authCode = obj.getString("code");
                // The replacement must be in place before getAuthCode is called below, because the
                // retry is signed with the new code.
                synchronized (this.authCode)
                {
                    this.authCode = authCode;
                }
                // An empty new code ends the call with "" instead of a second request. The retry
                // happens once, even if it again answers with ret 2.
                if (!getAuthCode().equals("")) {
                    response = sendRequest(url, encodeBody, getAuthCode(), encodeData, encodeExtra);
                } else {
                    response = "";
                }
            }

            // The retried reply is returned without being parsed or checked again.
            return response;

        } catch (UnsupportedEncodingException e) {
        } catch (JSONException e) {
        }
        return "";
    }

    /**
     * Looks up an uploaded discussion picture by the file's md5. This uses its own URL and
     * signature and does not use the auth code.
     */
    public PictureResult getDiscussPic(String userKey, String filePath) {
        ArrayList<NamedValue> postParams = new ArrayList<NamedValue>();
        // md5 of the file, lower-cased
        String md5FilePath = BukaUtils.md5OfFile(filePath).toLowerCase();

        postParams.add(new KeyValuePair("userkey", userKey));
        // The signature is the md5 of the lower-cased userKey followed by the lower-cased file
        // md5, and is itself lower-cased.
        postParams.add(new KeyValuePair("c",
                BukaUtils.md5(userKey.toLowerCase() + md5FilePath).toLowerCase()));
        postParams.add(new KeyValuePair("md5", md5FilePath));

        HttpResponse rt = BukaUtils.httpPost(
                "https://res.manga.example/discuss/get_discuss_pic.php",
                postParams);

        // A result that reports success returns null. Otherwise the trimmed message is passed to
        // PictureResult.parse.
        if (rt.success) {
            return null;
        }
        return PictureResult.parse(rt.msg.trim());
    }

    /**
     * Lists goods of one class id from start, in pages of count.
     */
    public ChapterListResult getGoodsList(int goodsId, int start, int count) {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_getgoodslist");
            obj.put("clsid", goodsId);
            obj.put("start", start);
            obj.put("count", count);
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }

        String response = postToServer(jsonBody);
        if(response.equals("")) {
            return null;
        }

        if (!TextUtils.isEmpty(response)) {
            ChapterListResult chapterr = new ChapterListResult();
            try {
                JSONObject obj = new JSONObject(response);
                chapterr.retCode = BukaUtils.optInt(obj, "ret", 0);
                // hasnext is stored in count and last in timestamp, both 0 when missing.
                chapterr.count = BukaUtils.optInt(obj, "hasnext", 0);
                chapterr.timestamp = BukaUtils.optLong(obj, "last", 0);

                if (obj.has("items")) {
                    JSONArray jArr = obj.getJSONArray("items");
                    int cnt = jArr.length();
                    chapterr.chapters = new GoodsItem[cnt];

                    for (int i = 0; i < cnt; i++) {
                        JSONObject jsonChapter = jArr.getJSONObject(i);
                        chapterr.chapters[i] = new GoodsItem();
                        chapterr.chapters[i].clsId = BukaUtils.optInt(jsonChapter, "clsid", 0);
                        chapterr.chapters[i].goodsId = BukaUtils.optInt(jsonChapter, "goodsid", 0);
                        chapterr.chapters[i].status = BukaUtils.optInt(jsonChapter, "goodsstatus", 0);
                        chapterr.chapters[i].name = BukaUtils.optString(jsonChapter, "name", "");
                        // logo is read and thrown away.
                        BukaUtils.optString(jsonChapter, "logo", "");
                        chapterr.chapters[i].text = BukaUtils.optString(jsonChapter, "text", "");
                        // pic_list is used for the cover when present; otherwise cover is used.
                        // With neither key, cover stays unset.
                        if (jsonChapter.has("pic_list")) {
                            chapterr.chapters[i].cover = BukaUtils.optString(jsonChapter, "pic_list", "");
                        } else if (jsonChapter.has("cover")) {
                            chapterr.chapters[i].cover = BukaUtils.optString(jsonChapter, "cover", "");
                        }
                    }
                }
            } catch (JSONException e) {
                // Any parse error discards the partly built list, and null is returned.
                chapterr = null;
            }
            return chapterr;
        }
        return null;
    }

    /**
     * Places a shop order. The price fields are sent exactly as given and not checked against each
     * other.
     */
    public OrderResult placeOrder(int userId, int goodsId, String userKey, int count, int price, int totalPrice, String provider,
                                  String consignee, String telephone, String address, int couponId) {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_shop_placeorder");
            obj.put("userid", userId);
            obj.put("goodsid", goodsId);
            obj.put("userkey", userKey);
            obj.put("number", count);
            obj.put("price", price);
            obj.put("totalprice", totalPrice);
            // provider is sent as extra only when it is non-empty, and couponid only when it is
            // above 0, so 0 means no coupon.
            if(!TextUtils.isEmpty(provider)) {
                obj.put("extra", provider);
            }
            obj.put("consignee", consignee);
            obj.put("telephone", telephone);
            obj.put("address", address);
            if(couponId > 0) {
                obj.put("couponid", couponId);
            }
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }
        String response = postToServer(jsonBody);
        if(response.equals("")) {
            return null;
        }
        return OrderResult.parseOrder(response);
    }

    /**
     * Fetches monthly ticket entries of one type for the user and parses each item with
     * EventInfo.fromJson.
     */
    public ArrayResult getMonthlyTickets(int userId, String userKey, int type)
    {
        // request to backend
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_get_monthly_tickets");
            obj.put("userid", userId);
            obj.put("userkey", userKey);
            obj.put("type", type);
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }

        String response = postToServer(jsonBody);
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        if (TextUtils.isEmpty(response)) {
            return null;
        }

        // parse json response
        ArrayResult ret = new ArrayResult();
        try {
            JSONObject obj = new JSONObject(response);
            // A missing ret gives -1 instead of failing, but any malformed item makes the whole
            // call return null.
            ret.retCode = BukaUtils.optInt(obj, "ret", -1);
            ret.msg = BukaUtils.optString(obj, "msg", "");

            JSONArray array = BukaUtils.optJsonArray(obj, "items");
            if (null != array) {
                ret.items = new EventInfo[array.length()];
                for (int i = 0; i < ret.items.length; i++) {
                    JSONObject itemJson = array.getJSONObject(i);
                    EventInfo item = EventInfo.fromJson(itemJson);
                    ret.items[i] = item;
                }
            }
        } catch (JSONException e) {
            return null;
        }

        return ret;
    }

    // user favor
    public RequestData_Search getUserFavorList(int userId, int start, int count)
    {
        // A userId of 0 returns null without a request. Otherwise RequestData_Search.parse handles
        // the reply.
        if (0 == userId) {
            return null;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("f", "func_userfavorlistr");
            obj.put("uid", userId);
            obj.put("start", start);
            obj.put("count", count);
        } catch (Exception e) {
            return null;
        }

        String jsonBody = obj.toString();
        String response = postToServer(jsonBody);
        if(response == null || "".equals(response)) {
            return null;
        }

        return RequestData_Search.parse(response);
    }

    // user info
    @Deprecated
    public UserInfo3 getUserInfo(int userId)
    {
        // A userId of 0 returns null without a request.
        if (0 == userId) {
            return null;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("f", "func_usergetinfo");
            obj.put("userid", userId);
        } catch (JSONException e) {
            return null;
        }

        String jsonBody = obj.toString();
        String response = postToServer(jsonBody);
        if (response == null || "".equals(response)) {
            return null;
        }

        UserInfo3 data = new UserInfo3();
        try {
            obj = new JSONObject(response);
            // ret is required, and the info fields are filled only when info is present.
            data.retCode = obj.getInt("ret");
            if (obj.has("info")) {
                JSONObject subObj = obj.getJSONObject("info");

                data.userId = BukaUtils.optInt(subObj, "userid", 0);
                data.name = BukaUtils.optString(subObj, "name", "");
                data.head = BukaUtils.optString(subObj, "head", "");
                data.gender = BukaUtils.optInt(subObj, "gender", 0);
                data.area = BukaUtils.optString(subObj, "area", "");
                data.birthday = BukaUtils.optString(subObj, "birthday", "");
                data.intro = BukaUtils.optString(subObj, "intro", "");
                data.mask = BukaUtils.optInt(subObj, "mask", 0);
                // favorcount and discount are -1 when missing, which tells a missing value apart
                // from a real 0.
                data.favorCount = BukaUtils.optInt(subObj, "favorcount", -1);
                data.discount = BukaUtils.optInt(subObj, "discount", -1);
                data.badge = BukaUtils.optString(subObj, "v", "");
                // funds is read and thrown away.
                BukaUtils.optInt(subObj, "funds", 0);
            }
        } catch (JSONException e) {
            return null;
        }

        return data;
    }

    /**
     * Fetches the profile that belongs to a user key. This reads more fields than getUserInfo,
     * including banner, phone and vip state.
     */
    public ServerResponse getUserInfoByKey(String userKey)
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("f", "func_usergetinfo_ex");
            obj.put("userkey", userKey);
        } catch (JSONException e) {
            return null;
        }

        String jsonBody = obj.toString();
        String response = postToServer(jsonBody);
        if (response == null || "".equals(response)) {
            return null;
        }

        ServerResponse data = null;
        try {
            obj = new JSONObject(response);
            data = new ServerResponse();
            data.retCode = obj.getInt("ret");
            if (obj.has("info")) {
                JSONObject subObj = obj.getJSONObject("info");

                data.userId = BukaUtils.optInt(subObj, "userid", 0);
                data.name = BukaUtils.optString(subObj, "name", "");
                data.head = BukaUtils.optString(subObj, "head", "");
                data.gender = BukaUtils.optInt(subObj, "gender", 0);
                data.area = BukaUtils.optString(subObj, "area", "");
                data.birthday = BukaUtils.optString(subObj, "birthday", "");
                data.intro = BukaUtils.optString(subObj, "intro", "");
                data.mask = BukaUtils.optInt(subObj, "mask", 0);
                // favorcount, discount, firsttime, lasttime, v and balance are read and thrown
                // away.
                BukaUtils.optInt(subObj, "favorcount", -1);
                BukaUtils.optInt(subObj, "discount", -1);
                BukaUtils.optString(subObj, "firsttime", "");
                BukaUtils.optString(subObj, "lasttime", "");
                BukaUtils.optString(subObj, "v", "");
                BukaUtils.optInt(subObj, "balance", 0);
                data.banner = BukaUtils.optString(subObj, "banner", "");
                data.mobPhone = BukaUtils.optString(subObj, "mob_phone", "");
                JSONObject vipObj = BukaUtils.optJsonObject(subObj, "vip");
                if(vipObj != null) {
                    data.vipStatus = BukaUtils.optInt(vipObj, "status", 0);
                    data.vipActor = BukaUtils.optString(vipObj, "actor", "");
                }
            }
            // topic_image_num and reply_image_num are read from the top level of the reply, not
            // from info, so they are filled even without info.
            data.topicImageNum = (BukaUtils.optInt(obj, "topic_image_num", 0));
            data.replyImageNum = (BukaUtils.optInt(obj, "reply_image_num", 0));
        } catch (JSONException e) {
            return null;
        }
        return data;
    }

    /**
     * Fetches the user's tickets and maps each one onto a ComicChapter that carries a ComicDetail2
     * in source.
     */
    public ItemListResponse getUserTickets(int userId, String userKey) {

        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_getuserticket");
            obj.put("userid", userId);
            obj.put("userkey", userKey);
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }

        String response = postToServer(jsonBody);
        if(response.equals("")) {
            return null;
        }

        // After the equals check just above, this length test adds no new case.
        if (0 == response.length()) {
            return null;
        }

        ItemListResponse ret = new ItemListResponse();
        try {
            JSONObject obj = new JSONObject(response);
            ret.retCode = obj.getInt("ret");

            if (obj.has("tickets")) {
                JSONArray jArr = obj.getJSONArray("tickets");
                int attachCount = jArr.length();
                ret.items = new ComicChapter[attachCount];

                for (int i = 0; i < attachCount; i++) {
                    JSONObject jTic = jArr.getJSONObject(i);
                    // Fields are reused under other names. On the ComicDetail2, exhibitionid goes
                    // into sortOrder, starttime into publisher, endtime into coverUrl and address
                    // into tagline. On the ComicChapter, ticketid goes into id, ticketcode into
                    // coverUrl, paystatus into status and ticketstatus into flags.
                    ComicDetail2 item = new ComicDetail2();
                    item.sortOrder = BukaUtils.optInt(jTic, "exhibitionid", 0);
                    item.author = BukaUtils.optString(jTic, "name", "");
                    item.artist = BukaUtils.optString(jTic, "logo", "");
                    item.publisher = BukaUtils.optString(jTic, "starttime", "");
                    item.coverUrl = BukaUtils.optString(jTic, "endtime", "");
                    item.tagline = BukaUtils.optString(jTic, "address", "");
                    item.updateTime = BukaUtils.optString(jTic, "subway", "");
                    item.lastChapter = BukaUtils.optString(jTic, "busroutes", "");
                    item.genre = BukaUtils.optString(jTic, "pic", "");
                    item.countValue = BukaUtils.optInt(jTic, "mid", 0);
                    // countText is the decimal form of the mid stored in countValue; for example
                    // 1234 becomes "1234".
                    item.countText = Integer.toString(item.countValue);
                    ComicChapter cpt = new ComicChapter();
                    cpt.id = BukaUtils.optInt(jTic, "ticketid", 0);
                    cpt.coverUrl = BukaUtils.optString(jTic, "ticketcode", "");
                    cpt.order = BukaUtils.optInt(jTic, "userid", 0);
                    cpt.pageCount = BukaUtils.optInt(jTic, "orderid", 0);
                    cpt.source = item;
                    cpt.url = BukaUtils.optString(jTic, "dealtime", "");
                    cpt.thumb = BukaUtils.optString(jTic, "usedtime", "");
                    cpt.status = BukaUtils.optInt(jTic, "paystatus", 0);
                    cpt.flags = BukaUtils.optInt(jTic, "ticketstatus", 0);
                    cpt.displayName = BukaUtils.optString(jTic, "ticketstarttime", "");
                    cpt.alias = BukaUtils.optString(jTic, "ticketendtime", "");
                    cpt.extra = BukaUtils.optString(jTic, "extrainfo", "");
                    ret.items[i] = cpt;
                }

            }

        } catch (JSONException e) {
            return null;
        }

        return ret;
    }

    /**
     * Records a new discussion or reply. Unlike most methods here it never returns null: retCode
     * -1 marks a build or parse failure, and -2 marks a reply without ret.
     */
    public StatusResponse postDiscuss(int mangaId, int topicId,
            int relDisId, int relUserId, String userKey, String discContent,
            SparseArray localPicUrl)
    {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_userdiscussm");
            obj.put("handle", "record");
            // mid, parent and the reply pair are sent only when positive. A top-level post and a
            // reply differ only in which ids are set, and r_userid travels only together with
            // r_disid.
            if (mangaId > 0) {
                obj.put("mid", mangaId);
            }
            if (topicId > 0) {
                obj.put("parent", topicId);
            }
            if (relDisId > 0) {
                obj.put("r_disid", relDisId);
                obj.put("r_userid", relUserId);
            }
            obj.put("userkey", userKey);
            obj.put("text", discContent);
            obj.put("ver", 2);

            // Each SparseArray entry becomes an object with pid set to its key and md5 set to its
            // value. The whole array is sent as a JSON string, not as a nested array.
            if (null != localPicUrl && localPicUrl.size() > 0) {
                JSONArray imagesArray = new JSONArray();
                JSONObject jPicUrl;
                for (int i = 0; i < localPicUrl.size(); i++) {
                    jPicUrl = new JSONObject();
                    jPicUrl.put("pid", localPicUrl.keyAt(i));
                    jPicUrl.put("md5", localPicUrl.valueAt(i));
                    imagesArray.put(jPicUrl);
                }
                obj.put("images", imagesArray.toString());
            }
            jsonBody = obj.toString();
        } catch (JSONException e) {
            StatusResponse data = new StatusResponse();
            data.retCode = -1;
            return data;
        }

        // The reply is not checked for empty here. An empty string fails in the JSONObject
        // constructor and sets retCode to -1.
        String response = postToServer(jsonBody);
        StatusResponse data = new StatusResponse();
        try {
            JSONObject obj = new JSONObject(response);

            if (obj.has("ret")) {
                data.retCode = obj.getInt("ret");
            } else {
                data.retCode = -2;
            }

            if (obj.has("msg")) {
                data.message = obj.getString("msg");
            }

            // retry == 1 is stored in success.
            if (obj.has("retry")) {
                data.success = (obj.getInt("retry") == 1);
            }
        } catch (JSONException e) {
            data.retCode = -1;
        }

        return data;
    }

    /**
     * Fetches one page of a folder's items by its id and path, with the sort options the caller
     * asks for.
     */
    public SortedComicListResponse getGroupItems(int folderID, String folderPath, int start, int count, int mode, int sort) {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_getgroupitems");
            obj.put("fn", folderID);
            obj.put("fp", folderPath);
            obj.put("start", start);
            obj.put("count", count);
            obj.put("supportsort", mode);
            // sortver 2 is added only when mode is 1. mode itself is always sent as supportsort.
            if(mode == 1) {
                //v2
                obj.put("sortver", 2);
            }
            obj.put("sort", sort);
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }
        String response = postToServer(jsonBody);
        if(response.equals("")) {
            return null;
        }
        return SortedComicListResponse.parse(response);
    }

    /**
     * Fetches download entries for one chapter, with ver fixed at 3 and the caller's restype.
     */
    public ChapterListResult4 getDownloadUrls(int mid, int cid, int restype) {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_getdownurl3");
            obj.put("mid", mid);
            obj.put("cid", cid);
            obj.put("ver", 3);
            obj.put("restype", restype);
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }

        String response = postToServer(jsonBody);
        if(response.equals("")) {
            return null;
        }

        ChapterListResult4 chapterr = new ChapterListResult4();
        try {
            JSONObject obj = new JSONObject(response);
            chapterr.retCode = obj.getInt("ret");

            if(obj.has("down")) {
                JSONArray jArr = obj.getJSONArray("down");
                int cnt = jArr.length();
                chapterr.items = new ChapterListResult4.ChapterInfo[cnt];

                JSONObject jsonChapter;
                for(int i = 0; i < cnt; i++) {
                    chapterr.items[i] = new ChapterListResult4.ChapterInfo();
                    jsonChapter = jArr.getJSONObject(i);
                    // Keys are stored under other names: urltype into id, handle into index, url
                    // into name, fcrc into size and fsize into flags, each 0 or "" when missing.
                    chapterr.items[i].id = jsonChapter.has("urltype") ? jsonChapter.getInt("urltype") : 0;
                    chapterr.items[i].index = jsonChapter.has("handle") ? jsonChapter.getInt("handle") : 0;
                    chapterr.items[i].name = jsonChapter.has("url") ? jsonChapter.getString("url") : "";
                    chapterr.items[i].size = jsonChapter.has("fcrc") ? jsonChapter.getLong("fcrc") : 0L;
                    chapterr.items[i].flags = jsonChapter.has("fsize") ? jsonChapter.getInt("fsize") : 0;
                }
            }

        } catch (JSONException e) {
            // Any parse error discards the partial result, and null is returned.
            chapterr = null;
        }

        return chapterr;
    }

    /**
     * Lists a manga's discussions. Query type 0 sends the id as mid, without reset and in reverse
     * order.
     */
    public ChapterListResult3 getDiscussListByMid(int mangaId, int start, int count)
    {
        return queryDiscuss(0, false, mangaId, start, count);
    }

    // contribution
    public MangaDetail getContributionInfo(int mid)
    {
        // Fetches contribution info for one manga. contributiontext is stored in title and
        // contributioninfo in author.
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_contributioninfo");
            obj.put("mid", mid);
            jsonBody = obj.toString();

        } catch (JSONException e) {
            return null;
        }

        String response = postToServer(jsonBody);
        if (response.equals("")) {
            return null;
        }

        MangaDetail data = new MangaDetail();
        try {
            JSONObject obj = new JSONObject(response);
            data.retCode = obj.getInt("ret");
            data.msg = BukaUtils.optString(obj, "msg", "");
            BukaUtils.optString(obj, "copyrighttext", "");
            BukaUtils.optString(obj, "copyrightinfo", "");

            data.title = BukaUtils.optString(obj, "contributiontext", "");
            data.author = BukaUtils.optString(obj, "contributioninfo", "");

            if (obj.has("items")) {
                JSONArray jarr = obj.getJSONArray("items");
                int cnt = jarr.length();
                data.pages = new ContributionItem[cnt];
                JSONObject jsonObj;
                for (int i = 0; i < cnt; i++) {
                    jsonObj = jarr.getJSONObject(i);
                    data.pages[i] = new ContributionItem();

                    // cid, cname and gender are read and converted, but their values are not
                    // stored on the item.
                    String cid = BukaUtils.optString(jsonObj, "cid", "0");
                    Integer.valueOf(cid).intValue();
                    BukaUtils.optString(jsonObj, "cname", "");
                    data.pages[i].userId = BukaUtils.optInt(jsonObj, "userid", 0);
                    data.pages[i].userName = BukaUtils.optString(jsonObj, "username", "");
                    data.pages[i].badge = BukaUtils.optString(jsonObj, "v", "");
                    data.pages[i].avatarUrl = BukaUtils.optString(jsonObj, "head", "");
                    String gender = BukaUtils.optString(jsonObj, "gender", "0");
                    Integer.valueOf(gender).intValue();
                    data.pages[i].time = BukaUtils.optString(jsonObj, "pubtime", "");
                    data.pages[i].content = BukaUtils.optString(jsonObj, "text", "");
                }
            }

        } catch (JSONException e) {
            return null;
        }

        return data;
    }

    /**
     * Fetches manga detail for a user. mask must be non-null, because it is compared with ""
     * before anything is sent.
     */
    public MangaInfo2 getComicDetail(int mid, int userId, String userKey, String mask, String from)
    {
        String jsonBody;
        try {
            // initialize json request
            JSONObject obj = new JSONObject();
            obj.put("f", "func_getdetail");
            obj.put("mid", mid);
            obj.put("userid", userId);
            obj.put("userkey", userKey);
            // from is sent only when non-null, and mask only when non-empty, so an empty mask
            // leaves the key out.
            if (from != null) {
                obj.put("from", from);
            }
            if (!mask.equals("")) {
                obj.put("mask", mask);
            }
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }
        String response = postToServer(jsonBody);
        if (response.equals("")) {
            return null;
        }
        // MangaInfo2.parse4 parses the whole reply, and its handling of errors decides what
        // callers see.
        return MangaInfo2.parse4(response);
    }

    /**
     * Fetches brief info for several manga ids in one request. A null array returns null, and an
     * empty array sends an empty ids list.
     */
    public ItemListResult getSimpleInfo(int[] mids) {
        if (null == mids) {
            return null;
        }

        // build json request
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_getsimpleinfo");

            JSONArray jArray = new JSONArray();
            for (int i = 0; i < mids.length; i++) {
                jArray.put(mids[i]);
            }
            obj.put("ids", jArray);

            jsonBody = obj.toString();

        } catch (JSONException e) {
            return null;
        }

        String response = postToServer(jsonBody);
        if (response.equals("")) {
            return null;
        }

        ItemListResult chapterr = new ItemListResult();
        try {
            JSONObject obj = new JSONObject(response);
            chapterr.retCode = obj.getInt("ret");
            // canbedelete is read and thrown away here.
            BukaUtils.optInt(obj, "canbedelete", 0);

            // parse data k-v array
            if (obj.has("items")) {
                JSONArray jArr = obj.getJSONArray("items");
                int cnt = jArr.length();
                chapterr.items = new ChapterInfo2[cnt];

                for (int i = 0; i < cnt; i++) {
                    chapterr.items[i] = new ChapterInfo2();
                    JSONObject jsonChapter = jArr.getJSONObject(i);
                    chapterr.items[i].mangaId = jsonChapter.has("mid") ? jsonChapter.getInt("mid") : 0;
                    chapterr.items[i].logoUrl = jsonChapter.has("logo") ? jsonChapter.getString("logo") : "";
                    String dir_name = jsonChapter.has("logodir") ? jsonChapter.getString("logodir") : "";
                    // logodir is passed through withTrailingSlash so that it can be joined with a
                    // file name later.
                    chapterr.items[i].logoDir = BukaUtils.withTrailingSlash(dir_name);
                    chapterr.items[i].mangaName = jsonChapter.has("name") ? jsonChapter.getString("name") : "";
                    // author, opertime, fctxt, upno, rate and pic are read only when present, and
                    // their values are not kept. A value of the wrong type still makes the call
                    // return null.
                    if (jsonChapter.has("author")) {
                        jsonChapter.getString("author");
                    }
                    chapterr.items[i].lastUp = jsonChapter.has("lastup") ? jsonChapter.getString("lastup") : "";
                    chapterr.items[i].lastUpdateTime = jsonChapter.has("lastuptime") ? jsonChapter.getString("lastuptime") : "";
                    if (jsonChapter.has("opertime")) {
                        jsonChapter.getString("opertime");
                    }
                    if (jsonChapter.has("fctxt")) {
                        jsonChapter.getString("fctxt");
                    }
                    if (jsonChapter.has("upno")) {
                        jsonChapter.getInt("upno");
                    }
                    chapterr.items[i].lastChapterId = jsonChapter.has("lastchap") ? jsonChapter.getInt("lastchap") : 0;
                    if (jsonChapter.has("rate")) {
                        jsonChapter.getInt("rate");
                    }
                    chapterr.items[i].readMode = jsonChapter.has("readmode2") ? jsonChapter.getInt("readmode2") : 0;
                    chapterr.items[i].chapterId = jsonChapter.has("cid") ? jsonChapter.getInt("cid") : 0;
                    if (jsonChapter.has("pic")) {
                        jsonChapter.getInt("pic");
                    }
                    chapterr.items[i].picName =  jsonChapter.has("pname") ? jsonChapter.getString("pname") : "";
                    chapterr.items[i].type = BukaUtils.optInt(jsonChapter, "type", 0);
                    // invalid is true only when the server sends exactly 1.
                    chapterr.items[i].invalid = BukaUtils.optInt(jsonChapter,
                            "invalid", 0) == 1;
                }
            }
        } catch (JSONException e) {
            return null;
        }

        return chapterr;
    }

    /**
     * Polls for notification state. It sends the caller's last-known ids, times and versions, and
     * collects unread counts, update entries, splash settings and flags into a SyncState.
     */
    public SyncState syncNotify(int ncp, String userKey, int afId, long afTime,
            long gcVersion, long glVersion, long sysMsg)
    {
        String jsonBody = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_notify2");
            obj.put("ncp", ncp);
            obj.put("userkey", userKey);
            obj.put("af_id", afId);
            obj.put("af_time", afTime);
            obj.put("gc_v", gcVersion);
            obj.put("gl_v", glVersion);
            obj.put("sys_msg", sysMsg);

            jsonBody = obj.toString();

        } catch (JSONException e) {
            // A build failure only prints the stack trace. jsonBody then stays "" and is still
            // posted.
            e.printStackTrace();
        }

        String response = postToServer(jsonBody);
        if (response.equals("")) {
            return null;
        }

        SyncState data = new SyncState();
        try {
            JSONObject obj = new JSONObject(response);
            // Unlike the other parsers, a JSON error here returns the partly filled data and not
            // null.
            data.retCode = obj.getInt("ret");

            // Counts and times are stored under other names: replyunread into type, replylasttime
            // into position, subreplyunread into itemCount, topic_likes_unread into errorCode and
            // topic_likes_lasttime into statusCode.
            data.type = BukaUtils.optInt(obj, "replyunread", 0);
            data.position = BukaUtils.optInt(obj, "replylasttime", 0);
            data.itemCount = BukaUtils.optInt(obj, "subreplyunread", 0);
            data.subReplyTime = BukaUtils.optInt(obj, "subreplylasttime", 0);
            data.errorCode = BukaUtils.optInt(obj, "topic_likes_unread", 0);
            data.statusCode = BukaUtils.optInt(obj, "topic_likes_lasttime", 0);
            // interval is 30 when missing and retip is 3.
            data.timeoutSeconds = BukaUtils.optInt(obj, "interval", 30);
            data.retryLimit = BukaUtils.optInt(obj, "retip", 3);

            data.mode = BukaUtils.optInt(obj, "art_follow_unread", 0);
            data.flags = BukaUtils.optInt(obj, "art_post_locked", 0);
            data.text = BukaUtils.optString(obj, "art_post_msg", "");

            // appupinfo entries become ImageInfo3 items in chapters, with name stored in message.
            // vername is read and thrown away.
            if (obj.has("appupinfo")) {
                JSONArray jArr = obj.getJSONArray("appupinfo");
                int length = jArr.length();
                data.chapters = new ImageInfo3[length];

                for (int i = 0; i < length; i++) {
                    JSONObject jObj = jArr.getJSONObject(i);

                    ImageInfo3 imageInfo = new ImageInfo3();
                    imageInfo.appId = BukaUtils.optInt(jObj, "appid", 0);
                    imageInfo.message = BukaUtils.optString(jObj, "name", "");
                    imageInfo.packageName = BukaUtils.optString(jObj, "package", "");
                    imageInfo.versionCode = BukaUtils.optInt(jObj, "vercode", 0);
                    BukaUtils.optString(jObj, "vername", "");
                    data.chapters[i] = imageInfo;
                }
            }

            // parse cplist maybe null
            if (obj.has("cplist")) {
                // cplist entries become ErrorInfo items in pictures, with id in code and cp in
                // message.
                JSONArray cpArray = obj.getJSONArray("cplist");
                int length = cpArray.length();
                data.pictures = new ErrorInfo[length];
                for (int j = 0; j < length; j++) {
                    JSONObject cplistObj = cpArray.getJSONObject(j);

                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.code = BukaUtils.optInt(cplistObj, "id", 0);
                    errorInfo.message = BukaUtils.optString(cplistObj, "cp", "");
                    data.pictures[j] = errorInfo;
                }
            }

            // notifymsg
            if (obj.has("notifymsg")) {
                JSONArray jArray = obj.getJSONArray("notifymsg");
                int length = jArray.length();
                // Each notify message is read in full, but only an empty EmptyBody is stored, so
                // books records only how many messages came.
                data.books = new EmptyBody[length];
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObj = jArray.getJSONObject(i);
                    EmptyBody emptyBody = new EmptyBody();
                    BukaUtils.optString(jsonObj, "id", null);
                    BukaUtils.optInt(jsonObj, "ver", 0);
                    BukaUtils.optLong(jsonObj, "notify_time", 0);
                    BukaUtils.optLong(jsonObj, "server_time", 0);
                    BukaUtils.optString(jsonObj, "close_btn", null);

                    if (jsonObj.has("msg")) {
                        // msg and expand must be JSON objects when present, or getJSONObject
                        // throws and the remaining fields keep their defaults.
                        JSONObject msgObj = jsonObj.getJSONObject("msg");
                        BukaUtils.optString(msgObj, "title", null);
                        BukaUtils.optString(msgObj, "subtitle", null);
                        BukaUtils.optString(msgObj, "content", null);
                    }

                    if (jsonObj.has("expand")) {
                        JSONObject expObj = jsonObj.getJSONObject("expand");
                        BukaUtils.optInt(expObj, "ctrltype", 0);
                        BukaUtils.optString(expObj, "text", null);
                        BukaUtils.optString(expObj, "ctrlparam", null);
                    }
                    data.books[i] = emptyBody;
                }
            }

            // Article items under message become ArticleMessage entries, each marked new. The
            // follower count under message is stored in lastId.
            JSONObject messageObj = BukaUtils.optJsonObject(obj, "message");
            if(messageObj != null) {
                JSONObject artObj = BukaUtils.optJsonObject(messageObj, "article");
                if(artObj != null) {
                    JSONArray artArray = BukaUtils.optJsonArray(artObj, "items");
                    if(artArray != null) {
                        int len = artArray.length();
                        data.downloadItems = new ArticleMessage[len];
                        JSONObject item;
                        ArticleMessage message;
                        for(int i=0; i<len; i++) {
                            item = artArray.getJSONObject(i);
                            message = new ArticleMessage();
                            message.setAid(BukaUtils.optInt(item, "id", 0));
                            message.setType(BukaUtils.optInt(item, "type", 0));
                            message.setTitle(BukaUtils.optString(item, "title", ""));
                            message.setCount(BukaUtils.optInt(item, "count", 0));
                            message.setUpdate(BukaUtils.optLong(item, "time", 0));
                            message.setNewMessage(Boolean.TRUE);
                            data.downloadItems[i] = message;
                        }
                    }
                }
                JSONObject followObj = BukaUtils.optJsonObject(messageObj, "follower");
                if(followObj != null) {
                    data.lastId = BukaUtils.optInt(followObj, "count", 0);
                }
            }

            // game_center fills startTime and isNew; goods_list fills endTime and isFinished. new
            // == 1 means true.
            JSONObject updateObj = BukaUtils.optJsonObject(obj, "last_update");
            if(updateObj != null) {
                JSONObject item = BukaUtils.optJsonObject(updateObj, "game_center");
                if(item != null) {
                    data.startTime = BukaUtils.optLong(item, "last", 0);
                    data.isNew = BukaUtils.optInt(item, "new", 0) == 1;
                }
                item = BukaUtils.optJsonObject(updateObj, "goods_list");
                if(item != null) {
                    data.endTime = BukaUtils.optLong(item, "last", 0);
                    data.isFinished = BukaUtils.optInt(item, "new", 0) == 1;
                }
            }

            // splash fills a new SplashInfo. duration is 1 when missing, and jump == 1 and
            // bukalogo == 1 set canBeSkipped and hideAppLogo.
            JSONObject logoObj = BukaUtils.optJsonObject(obj, "splash");
            if(logoObj != null) {
                data.config = new SplashInfo();
                data.config.id = BukaUtils.optInt(logoObj, "id", 0);
                data.config.startTime = BukaUtils.optLong(logoObj, "starttime", 0);
                data.config.endTime = BukaUtils.optLong(logoObj, "endtime", 0);
                data.config.duration = BukaUtils.optInt(logoObj, "duration", 1);
                data.config.picUrl = BukaUtils.optString(logoObj, "picurl", "");
                data.config.ctrlType = BukaUtils.optInt(logoObj, "ctrltype", 0);
                data.config.ctrlParam = BukaUtils.optString(logoObj, "ctrlparam", "");
                data.config.canBeSkipped = BukaUtils.optInt(logoObj, "jump", 0) == 1;
                data.config.hideAppLogo = BukaUtils.optInt(logoObj, "bukalogo", 0) == 1;
                data.config.redisplayInterval = BukaUtils.optInt(logoObj, "max_back_interval", 0);
            }

            // Any non-zero value counts as true. sgt and indexflow are false when missing, while
            // gametab1 and wake_up_app_show_ad are true when missing.
            data.flagA = BukaUtils.optInt(obj, "sgt", 0) == 0 ? false : true;
            data.enabled = BukaUtils.optInt(obj, "gametab1", 1) == 0 ? false : true;
            data.flagB = BukaUtils.optInt(obj, "indexflow", 0) == 0 ? false : true;
            data.visible = BukaUtils.optInt(obj, "wake_up_app_show_ad", 1) == 0 ? false : true;

            // The m_ticket entry under expire fills pageOffset with days and pageLimit with num;
            // the vip entry fills bookOffset with days.
            JSONObject expireObj = BukaUtils.optJsonObject(obj, "expire");
            if(expireObj != null) {
                JSONObject item = BukaUtils.optJsonObject(expireObj, "m_ticket");
                if(item != null) {
                    data.pageOffset = BukaUtils.optInt(item, "days", 0);
                    data.pageLimit = BukaUtils.optInt(item, "num", 0);
                }
                item = BukaUtils.optJsonObject(expireObj, "vip");
                if(item != null) {
                    data.bookOffset = BukaUtils.optInt(item, "days", 0);
                }
            }

            // notifications is kept as the raw JSONArray for the caller to read.
            if(obj.has("notifications")) {
                data.extraJson = obj.getJSONArray("notifications");
            }
        } catch (JSONException e) {
            // The data built so far is returned; fields after the key that failed keep their
            // defaults.
            return data;
        }
        return data;
    }

    // the user's discussions, each marked as read
    public ChapterListResult3 getUserDiscussListRead(int mangaId, int start, int count)
    {
        // Same query as getUserDiscussList. Clearing unread below changes only the returned
        // objects and sends nothing to the server.
        ChapterListResult3 chapters = getUserDiscussList(mangaId, start, count);
        if(chapters != null) {
            CommentItem[] items = chapters.chapters;
            int len = items.length;
            for(int i = 0; i < len; i++) {
                // Every returned item has unread set to 0.
                items[i].unread = 0;
            }
        }
        return chapters;
    }

    /**
     * Fetches search suggestions for the typed text.
     */
    public TagListResult getSearchTips(String searchTxt) {
        String jsonBody;
        try {
            JSONObject obj = new JSONObject();
            obj.put("f", "func_searchtips");
            obj.put("key", searchTxt);
            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }

        String response = postToServer(jsonBody);
        if(response.equals("")) {
            return null;
        }

        TagListResult ret = new TagListResult();
        try {
            JSONObject obj = new JSONObject(response);

            if(obj.has("hasnext")) {
                // hasnext is true for any non-zero value and false when missing.
                ret.hasNext = (obj.getInt("hasnext") != 0);
            }

            ret.retCode = obj.getInt("ret");

            // tag must be present as a string, or the call returns null, though its value is not
            // kept.
            obj.getString("tag");

            if(obj.has("items")) {
                JSONArray jArr = obj.getJSONArray("items");
                int cnt = jArr.length();
                ret.tags = new TagListResult.TagInfo[cnt];

                for(int i = 0; i < cnt; i++)
                {
                    // Each item is itself an array: its first string is the tag name and the rest
                    // are its values. For example ["a","b","c"] gives the name a and the values
                    // [b, c]. An empty item leaves a null slot in tags.
                    JSONArray jItem = jArr.getJSONArray(i);
                    int valCnt = jItem.length();
                    if(valCnt > 0)
                    {
                        ret.tags[i] = ret.new TagInfo();
                        ret.tags[i].name = jItem.getString(0);
                        // values stays unset when the item holds only a name, so a tag with no
                        // values has a null list, not an empty one.
                        if(valCnt > 1)
                        {
                            ret.tags[i].values = new ArrayList<String>();
                            for(int j = 1; j < valCnt; j++)
                                ret.tags[i].values.add(jItem.getString(j));
                        }
                    }
                }
            }

        } catch (JSONException e) {
            return null;
        }

        return ret;
    }

    // search
    public RequestData_Search search(String keyword, int filter, int group,
            String initials, int start, int count, boolean recom, int mask)
    {
        // Searches with the given filters. RequestData_Search.parse handles the reply, as in
        // getUserFavorList.
        String jsonBody;
        try {
            // get initials
            String initial = (initials.length() > 0) ? initials.substring(0, 1) : "";

            // initialize json request
            JSONObject obj = new JSONObject();
            // Only the first character of initials is sent as initc; for example "AB" sends "A",
            // and an empty string sends "".
            obj.put("f", "func_search");
            obj.put("text", keyword);
            obj.put("order", filter);
            obj.put("cate", group);
            obj.put("initc", initial);
            obj.put("start", start);
            obj.put("count", count);
            // recom is sent as 1 or 0, and mask and the paging values are sent unchanged.
            obj.put("recom", recom ? 1 : 0);
            obj.put("mask", mask);

            jsonBody = obj.toString();
        } catch (JSONException e) {
            return null;
        }

        String response = postToServer(jsonBody);
        if (response.equals("")) {
            return null;
        }

        return RequestData_Search.parse(response);
    }
}
