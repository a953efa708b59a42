package cn.elvetro.manga.logic;

/**
 * Refer codes of the recommend page, and the share options of a manga share.
 */
public class Codes {
    public static final int SOURCE_RECOM = 143;
    public static final int SOURCE_RECOM_GROUP = 144;
    /** All share channels. */
    public static final int CONFIG_SHARE_MANGA = 63;
}
