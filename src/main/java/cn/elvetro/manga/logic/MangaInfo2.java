/*
 * Holds a book's detail record as parsed from the server's JSON: metadata, the chapter list with
 * per-resource sizes and prices, mirrors, tags, notices and ad settings. parse4 fills the fields
 * from one JSON text, and loadFromFile and parseStream both read text and pass it to parse4. The
 * reserialized root is kept in json, and saveToFile writes it back with the two colour values
 * added, so a reload restores them. saveChapterOrder chooses between the download directory and
 * the cache subdirectory for the chaporder.dat file that ChapterOrderLoader reads.
 */
package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.ad.AdInfo;
import cn.elvetro.manga.md.model.comic.Comic;

import app.support2.FileUtil;
import app.util.BukaUtils;

import cn.elvetro.manga.md.model.ThumbnailSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MangaInfo2 extends BaseResponse implements Serializable {
    public int accentColor;
    public int vibrantColor;

    //站外地址
    public class OutsideSite implements Serializable{
    }

    //章节资源尺寸
    public class ResSizeMap implements Serializable {
        /**
         * Maps a resource type to a chapter size. getSize returns 0 for a type that was never
         * stored, and putSize replaces any earlier value for the same type.
         */
        private Map<Integer, Integer> sizes = new HashMap<Integer, Integer>();

        //根据资源类型取大小
        public int getSize(int type){
            if(sizes.containsKey(type))
                return sizes.get(type);
            else
                return 0;
        }

        //设置大小
        public void putSize(int type,int size){
            sizes.put(Integer.valueOf(type), Integer.valueOf(size));
        }
    }

    //章节链接
    public class ChapterLink implements Serializable {
        public int index;
        public int chapterId;//cid
        public int type;
        public String title;//标题
        public int resSupport;//资源支持
        /**
         * Type 1 holds the chapter's default "size", and the other types come from the root "res"
         * array.
         */
        public ResSizeMap resSizes = new ResSizeMap();//资源大小
        public int unlockable;

        //金币
        public int price;
        public int originalPrice;
        public int reducedPrice;
        public int originalReducedPrice;

        //能否看广告解锁
        public boolean adUnlock;
    }

    public class Unlockable implements Serializable {
        public int days;
        public int daysRemaining;
        public int lastChap;
    }

    /**
     * saveToFile writes this text, so it has to stay valid JSON for the colour values to be merged
     * into it.
     */
    public String json = "";

    public String name;
    public String author;
    public int rate;//评分
    public int lastUpChapterId;
    public int upNo;
    public String lastUpTime;
    public String lastUpTimeEx;
    public int finish;
    public String intro;
    public NameValue[] mirrors;//镜像
    public int recomCtrlType;
    public String recomCtrlParam;
    public String recomWords;
    public String recomEnter;
    public int recomDelay = 0;
    public int outsideFlag = 0;
    public OutsideSite[] outsideSites = null;//站外
    public String populars = "";//关注
    public int resUpNo = 0;//章节更新号
    public String shareUrl = "";//分享链接
    public String detailShareUrl = "";//分享链接
    public String topTitle = "";
    public boolean commentClosed = false;//评论关闭
    public String commentTips = "";//评论区顶部标语
    public int type = 0;
    public boolean superManga;
    public String pic = null;
    public boolean showChapterIndex;

    public String playCountText;
    public List<Integer> paidChapters = new ArrayList<Integer>();
    /**
     * -1 marks a missing discount or delivery count, whereas most other numeric fields default to
     * 0.
     */
    public int discount = -1;
    public int deliverCount = -1;

    public String discountText;

    public int freeRecom;

    public String ticketNumber;

    public ChapterLink[] chapterLinks = null;

    public List<String> tags = new ArrayList<String>();
    public List<String> availableTags = new ArrayList<String>();
    public List<ThumbnailSet> articles = new ArrayList<ThumbnailSet>();
    public Comic[] recomMangas;

    /**
     * parse4 sets this to -1 when "reverse" is absent, so the initial 1 only applies to objects
     * that parse4 did not fill.
     */
    public int reverse = 1;

    public String noticeIcon;
    public String noticeText;
    public int noticeCtrlType;
    public String noticeCtrlParam;
    public String noticeColor;

    //充值金额
    public int balance;

    public int vipStatus;
    public double vipDiscount;

    /**
     * Stays null unless the reply has an "unlockables" object.
     */
    public Unlockable unlockables = null;//限免

    public String saleTagColor;
    public String saleTagHeader;
    public String saleTagFooter;

    public int missionCtrlType;
    public String missionCtrlParam;
    public String missionText;

    public int paymentType;
    public int paymentChapNum;

    //广告
    public AdConfig adInfo;


    //新广告
    public AdInfo ad;

    public int readMode;
    public String logo;

    public String logoDir;//图片下载目录

    //分析
    public static MangaInfo2 parse4(String value) {
        MangaInfo2 data = new MangaInfo2();
        data.json = value;
        try {
            //最外层
            JSONObject objRoot = new JSONObject(value);
            data.retCode = objRoot.getInt("ret");
            data.msg = BukaUtils.optString(objRoot, "msg", "");

            //基本属性
            String imgName = objRoot.has("logo") ? objRoot.getString("logo") : "";
            String imgDir = BukaUtils.optString(objRoot, "logodir", "");
            // A trailing slash is added before the thumbnail URL is built, and logoDir keeps the
            // slashed form.
            imgDir = BukaUtils.withTrailingSlash(imgDir);
            data.logo = BukaUtils.buildThumbUrl(imgDir, imgName);
            data.logoDir = imgDir;

            data.name = objRoot.has("name") ? objRoot.getString("name") : "";
            data.author = objRoot.has("author") ? objRoot.getString("author") : "";
            data.rate = objRoot.has("rate") ? objRoot.getInt("rate") : 0;
            String lastUp = objRoot.has("lastup") ? objRoot.getString("lastup") : "";
            data.intro = objRoot.has("intro") ? objRoot.getString("intro") : "";
            data.readMode = objRoot.has("readmode3") ? objRoot.getInt("readmode3") : 0;

            data.lastUpChapterId = objRoot.has("lastupcid") ? objRoot.getInt("lastupcid") : 0;
            data.upNo = objRoot.has("upno") ? objRoot.getInt("upno") : 0;
            data.lastUpTime = objRoot.has("lastuptime") ? objRoot.getString("lastuptime") : "";
            // Falls back to lastUpTime when "lastuptimeex" is absent.
            data.lastUpTimeEx = objRoot.has("lastuptimeex") ? objRoot.getString("lastuptimeex") : data.lastUpTime;
            int populars = objRoot.has("popular") ? objRoot.getInt("popular") : 0;
            data.finish = objRoot.has("finish") ? objRoot.getInt("finish") : 0;
            data.recomCtrlType = objRoot.has("recomctrltype") ? objRoot.getInt("recomctrltype") : 0;

            data.discount = objRoot.has("discount") ? objRoot.getInt("discount") : -1;
            data.deliverCount = objRoot.has("delivercount") ? objRoot.getInt("delivercount") : -1;

            data.ticketNumber = BukaUtils.optString(objRoot, "ticket_number", "");
            data.discountText = BukaUtils.optString(objRoot, "discount_text", "");

            data.recomCtrlParam = objRoot.has("recomctrlparam") ? objRoot.getString("recomctrlparam") : "";
            data.recomWords = objRoot.has("recomwords") ? objRoot.getString("recomwords") : "";
            data.recomEnter = objRoot.has("recomenter") ? objRoot.getString("recomenter") : "";
            data.recomDelay = BukaUtils.optInt(objRoot, "recomdelay", 0);
            data.outsideFlag = BukaUtils.optInt(objRoot, "outsideflag", 0);
            String outsideNotice = BukaUtils.optString(objRoot, "outsidenotice", "");
            String outsideTip = BukaUtils.optString(objRoot, "outsidetip", "");
            data.populars = BukaUtils.optString(objRoot, "populars", "");
            data.resUpNo = BukaUtils.optInt(objRoot, "resupno", 0);
            data.shareUrl = BukaUtils.optString(objRoot, "shareurl", "");

            data.detailShareUrl = BukaUtils.optString(objRoot, "detail_shareurl", "");
            data.topTitle = BukaUtils.optString(objRoot, "toptitle", "");
            data.commentClosed = BukaUtils.optInt(objRoot, "commentclosed", 0) == 1;

            data.commentTips = BukaUtils.optString(objRoot, "commenttips", "");
            data.type = BukaUtils.optInt(objRoot, "type", 0);
            data.showChapterIndex = BukaUtils.optInt(objRoot, "show_cindex", 0) == 1;
            data.pic = BukaUtils.optString(objRoot, "pic", "");
            data.playCountText = BukaUtils.optString(objRoot, "playcount_text", "");
            data.accentColor = BukaUtils.optInt(objRoot, "accent_color", 0);
            data.vibrantColor = BukaUtils.optInt(objRoot, "vibrant_color", 0);

            data.reverse = BukaUtils.optInt(objRoot, "reverse", -1);
            data.balance = BukaUtils.optInt(objRoot, "balance", 0);
            data.vipStatus = BukaUtils.optInt(objRoot, "vip_status", -1);
            data.vipDiscount = BukaUtils.optDouble(objRoot, "vip_discount", 0);
            data.superManga = BukaUtils.optInt(objRoot, "super_manga", 0) == 1;
            data.freeRecom = BukaUtils.optInt(objRoot, "free_recom", 0);

            // Without a "mission_url" object, the mission text and parameter stay null and the
            // control type stays 0.
            JSONObject objMission = BukaUtils.optJsonObject(objRoot, "mission_url");
            if (objMission != null) {

                data.missionText = BukaUtils.optString(objMission, "text", "");
                data.missionCtrlType = BukaUtils.optInt(objMission, "ctrltype", 0);
                data.missionCtrlParam = BukaUtils.optString(objMission, "ctrlparam", "");


            }
            data.paymentType = BukaUtils.optInt(objRoot, "payment_type", 0);
            data.paymentChapNum = BukaUtils.optInt(objRoot, "payment_chap_num", 0);
            if (objRoot.has("paid_chapters")) {
                JSONArray arrayChap = objRoot.getJSONArray("paid_chapters");
                int count = arrayChap.length();
                for (int i = 0; i < count; i++) {
                    // Ids are appended in reply order, and duplicates are kept.
                    data.paidChapters.add(arrayChap.getInt(i));
                }
                objRoot.remove("paid_chapters");
            }

            //资源大小
            JSONObject objResSize = null;
            // Groups the flat "res" array by chapter id. For example,
            // [{"cid":5,"restype":2,"csize":100}] becomes {"5":[{"restype":2,"csize":100}]}, and
            // the chapter with cid 5 then gets putSize(2,100).
            if (objRoot.has("res")) {
                objResSize = new JSONObject();
                JSONArray arrayResSize = objRoot.getJSONArray("res");
                for (int i = 0; i < arrayResSize.length(); i++) {
                    // The entry is copied through its text so that removing "cid" below does not
                    // alter the object inside the root, which is later reserialized into json.
                    JSONObject objSize = new JSONObject(arrayResSize.getJSONObject(i).toString());
                    // Entries without a "cid" are dropped.
                    if (objSize.has("cid")) {
                        String keyCid = String.valueOf(objSize.getInt("cid"));
                        objSize.remove("cid");
                        if (!objResSize.has(keyCid))
                            objResSize.put(keyCid, new JSONArray());
                        objResSize.getJSONArray(keyCid).put(objSize);
                    }
                }
            }

            //章节列表
            if (objRoot.has("links")) {
                // An absent "links" key yields an empty array rather than null, which
                // ChapterOrderLoader relies on when it reads the length. Position i follows reply
                // order, not "idx".
                JSONArray arrayItem = objRoot.getJSONArray("links");
                int itemCount = arrayItem.length();
                data.chapterLinks = new ChapterLink[itemCount];
                //遍历列表
                for (int i = 0; i < itemCount; i++) {
                    data.chapterLinks[i] = data.new ChapterLink();
                    JSONObject item = arrayItem.getJSONObject(i);
                    data.chapterLinks[i].chapterId = item.has("cid") ? item.getInt("cid") : 0;
                    // The lookup key has the same string form as the keys built from "res", so cid
                    // 12 looks up "12".
                    String keyCid = String.valueOf(data.chapterLinks[i].chapterId);//章节cid字符串
                    data.chapterLinks[i].index = item.has("idx") ? item.getInt("idx") : 0;
                    data.chapterLinks[i].type = item.has("type") ? item.getInt("type") : 0;
                    data.chapterLinks[i].title = item.has("title") ? item.getString("title") : "";
                    // Type 1 is seeded from "size" before the "res" entries are applied, so a res
                    // entry with restype 1 replaces it.
                    data.chapterLinks[i].resSizes.putSize(1, item.has("size") ? item.getInt("size") : 0);//默认资源型尺寸
                    data.chapterLinks[i].resSupport = item.has("ressupport") ? item.getInt("ressupport") : 0;
                    data.chapterLinks[i].unlockable = item.has("unlockable") ? item.getInt("unlockable") : 0;

                    //各资源尺寸
                    if (objResSize != null && objResSize.has(keyCid)) {
                        JSONArray arrayResSize = objResSize.getJSONArray(keyCid);
                        for (int j = 0; j < arrayResSize.length(); j++) {
                            JSONObject objSize = arrayResSize.getJSONObject(j);
                            // Size entries missing either "restype" or "csize" are ignored.
                            if (objSize.has("restype") && objSize.has("csize"))
                                data.chapterLinks[i].resSizes.putSize(
                                        objSize.getInt("restype"), objSize.getInt("csize"));
                        }
                    }
                    //金币
                    data.chapterLinks[i].price = BukaUtils.optInt(item, "price", 0);
                    data.chapterLinks[i].originalPrice = BukaUtils.optInt(item, "original_price", 0);
                    data.chapterLinks[i].reducedPrice = BukaUtils.optInt(item, "reduced_price", 0);
                    data.chapterLinks[i].originalReducedPrice = BukaUtils.optInt(item, "original_reduced_price", 0);
                    data.chapterLinks[i].adUnlock=BukaUtils.optInt(item,"ad_unlock_chapter", 0)==1;

                }
            } else
                data.chapterLinks = new ChapterLink[0];

            //站外信息
            if (data.outsideFlag == 1) {
                if (objRoot.has("outsidesites")) {
                    //节点有"outsidesites"节点
                    JSONArray arraySite = objRoot.getJSONArray("outsidesites");
                    int itemCount = arraySite.length();

                    data.outsideSites = new OutsideSite[itemCount];
                    //遍历列表（站点字段仅被读取，不保存）
                    for (int i = 0; i < itemCount; i++) {
                        data.outsideSites[i] = data.new OutsideSite();//new对象
                        JSONObject item = arraySite.getJSONObject(i);
                        BukaUtils.optInt(item, "siteid", 0);
                        BukaUtils.optString(item, "logo", "");
                        BukaUtils.optString(item, "name", "");
                    }
                } else //节点没有"outsidesites"节点
                    data.outsideSites = new OutsideSite[0];
            }

            //镜像列表
            if (objRoot.has("urls")) {
                Object objValue = objRoot.get("urls");
                // mirrors stays null when "urls" is missing or is not an array.
                if (objValue != null && objValue instanceof JSONArray) {
                    JSONArray arrayItem = (JSONArray) objValue;
                    int itemCount = arrayItem.length();

                    //==保存镜像列表
                    data.mirrors = new NameValue[itemCount];
                    //遍历列表
                    for (int i = 0; i < itemCount; i++) {
                        JSONObject item = arrayItem.getJSONObject(i);

                        data.mirrors[i] = new NameValue();
                        data.mirrors[i].key = BukaUtils.optString(item, "name", "");
                        data.mirrors[i].value = BukaUtils.optString(item, "url", "");
                    }
                }
            }

            //标签列表
            JSONObject objTag = BukaUtils.optJsonObject(objRoot, "tags");
            // Both tag lists start empty and are only appended to, so a missing "tags" object
            // leaves both of them empty.
            if (objTag != null) {

                if (objTag.has("items")) {
                    JSONArray arrayTag = objTag.getJSONArray("items");
                    for (int i = 0; i < arrayTag.length(); i++) {
                        data.tags.add(arrayTag.getString(i));
                    }
                }
                if (objTag.has("available")) {
                    JSONArray arrayTag = objTag.getJSONArray("available");
                    for (int i = 0; i < arrayTag.length(); i++) {
                        data.availableTags.add(arrayTag.getString(i));
                    }
                }

            }

            if(objRoot.has("articles")){

                JSONArray articlesJson = objRoot.getJSONArray("articles");
                for (int i = 0; i < articlesJson.length(); i++) {

                    JSONObject thumbSetJson = articlesJson.getJSONObject(i);
                    ThumbnailSet set = ThumbnailSet.parse(thumbSetJson);
                    data.articles.add(set);
                }
            }

            // recomMangas stays null without "recom_mangas". Each element has to be an object, or
            // getJSONObject throws and the whole parse returns null.
            JSONArray recomMangasJson = BukaUtils.optJsonArray(objRoot,"recom_mangas");
            if(recomMangasJson!=null) {
                int count = recomMangasJson.length();
                data.recomMangas = new Comic[count];
                for (int i = 0; i < count; i++) {
                    data.recomMangas[i] = new Comic(recomMangasJson.getJSONObject(i));
                }
            }

            JSONObject noticeJson = BukaUtils.optJsonObject(objRoot, "notice");
            if (noticeJson != null) {
                data.noticeIcon = BukaUtils.optString(noticeJson, "icon", "");
                data.noticeText = BukaUtils.optString(noticeJson, "text", "");
                data.noticeCtrlType = BukaUtils.optInt(noticeJson, "ctrl_type", 0);
                data.noticeCtrlParam = BukaUtils.optString(noticeJson, "ctrl_param", "");
                data.noticeColor = BukaUtils.optString(noticeJson, "color", "");
            }

            //限免信息
            JSONObject unlockableObj = BukaUtils.optJsonObject(objRoot, "unlockables");
            if (unlockableObj != null) {
                data.unlockables = data.new Unlockable();
                data.unlockables.days = BukaUtils.optInt(unlockableObj, "days", 0);
                data.unlockables.daysRemaining = BukaUtils.optInt(unlockableObj, "days_remaining", -1);
                data.unlockables.lastChap = BukaUtils.optInt(unlockableObj, "last_chap", 0);
            }

            JSONObject saleTagObj = BukaUtils.optJsonObject(objRoot, "sale_tag");
            if(saleTagObj!=null){
                data.saleTagColor = BukaUtils.optString(saleTagObj,"color","");
                data.saleTagHeader = BukaUtils.optString(saleTagObj, "header_text", "");
                data.saleTagFooter = BukaUtils.optString(saleTagObj, "footer_text", "");
            }

            //广告
            JSONObject showAdObj = BukaUtils.optJsonObject(objRoot, "show_ad_info");
            // fromJson is called even when "show_ad_info" is absent, in which case it is passed
            // null, and adInfo holds whatever it returns.
            data.adInfo = AdConfig.fromJson(showAdObj);

            JSONObject adInfoObject = BukaUtils.optJsonObject(objRoot,  "ad");
            // ad stays null when the reply has no "ad" object.
            if(adInfoObject!=null)
                data.ad = AdInfo.parse(adInfoObject);



            // The stored json is rewritten from the parsed root, so removed keys such as
            // paid_chapters are not kept.
            data.json = objRoot.toString();

        } catch (JSONException e) {

            return null;
        }

    return data;
}

    //从文件加载
    public static MangaInfo2 loadFromFile(String filePath){
        // Empty text returns null without parsing; otherwise the result is whatever parse4 gives,
        // which is also null for bad JSON.
        String value = FileUtil.readTextFromPath(filePath);
        if (value.equals(""))
            return null;
        return parse4(value);
    }

    //分析
    public static MangaInfo2 parseStream(InputStream inputStream){
        if(inputStream == null)
            return null;

        // Lines are joined without separators. This keeps valid JSON intact, because line breaks
        // in JSON can only be whitespace between tokens.
        StringBuffer resultBuf = new StringBuffer();
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while((line = reader.readLine()) != null)
                resultBuf.append(line);
            reader.close();
        }catch(IOException e){
            // A read failure returns null instead of parsing partial text.
            return null;
        }

        return parse4(resultBuf.toString());
    }

    //保存到文件
    public static boolean saveToFile(MangaInfo2 mi,String filePath){
        boolean ok =false;
        try{
            // parse4 reads accent_color and vibrant_color from the root, so putting the current
            // field values back here lets a later load restore values that were set after parsing.
            JSONObject obj = new JSONObject(mi.json);
            obj.put("accent_color",mi.accentColor);
            obj.put("vibrant_color",mi.vibrantColor);
            ok=FileUtil.writeFile(filePath, obj.toString());
        }catch (JSONException e){
            // When json does not parse, it is written unchanged and the colour values are dropped.
            ok=FileUtil.writeFile(filePath, mi.json);
        }
        return ok;
    }

    public static boolean saveChapterOrder(int bookId,boolean toDownload,MangaInfo2 mi){
        String destPath = String.format("%s%s",PathConfig.getDownloadBookDir(bookId), "chaporder.dat");
        boolean success = false;
        if (toDownload)
            success = saveToFile(mi, destPath);
        else {
            if (!FileUtil.isPathValid(PathConfig.getDownloadBookDir(bookId)))//未下载章节
                destPath = String.format("%s%s", PathConfig.getCacheSubDir(bookId), "chaporder.dat");
            success = saveToFile(mi, destPath);
        }
        return success;
    }
}
