package cn.elvetro.manga.logic;

/**
 * Refer codes: where a screen was opened from. They travel as the "ref"/"refer" extras and in
 * the stats, so each place has its own value.
 */
public class ReaderConstants {
    public static final int DEFAULT_TYPE = 0;
    public static final int DEFAULT_VALUE = 0;
    public static final int REFER = 101;
    public static final int REFER_TYPE = 102;
    public static final int DETAIL_TYPE = 103;
    public static final int REFER_USER_CENTER = 104;
    public static final int FROM_USER_CENTER = 105;
    public static final int EVENT_SOURCE_USER_CENTER = 106;
    public static final int SOURCE_FAVORITE = 107;
    public static final int SOURCE_HISTORY = 108;
    public static final int CHANNEL_FROM_USER_ORDER = 109;
    public static final int READER_REFER = 110;
    public static final int RECOM_AFTER_READ = 111;
    public static final int REFER_RECOM_AFTER_READ = 112;
    public static final int REFER_COMIC_DETAIL = 113;
    public static final int REFER_GOODS = 114;
    public static final int REFER_MANGA_DETAIL = 115;
    public static final int REFER_OTHER_USER_COLLECTION = 116;
    public static final int REFER_RECOM_GALLERY = 117;
    public static final int REFER_TOPIC_DETAIL = 118;
    public static final int REFER_WEB_LINK = 119;
    public static final int REFER_WEB_PAGE = 120;
    public static final int REF_APP_CATEGORY = 121;
    public static final int REF_APP_DETAIL = 122;
    public static final int REF_BOOKMARK = 123;
    public static final int REF_EXCHANGE_APPS = 124;
    public static final int REF_GOODS_LIST = 125;
    public static final int REF_HOT_APPS = 126;
    public static final int REF_SEARCH = 127;
    public static final int REF_SHAKE = 128;
    public static final int REF_TOPIC = 129;
    public static final int SEARCH_SOURCE = 130;
    public static final int SHARE_SOURCE = 131;
    public static final int _REF_DOWNLOAD = 132;
    public static final int referCommentList = 133;
    public static final int referFirst = 134;
    public static final int referSecond = 135;
    public static final int searchOptions = 136;
}
