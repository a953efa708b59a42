package cn.elvetro.manga.logic;

/**
 * Refer codes of the related-recommendation screen.
 */
public class RefConstants {
    public static final int RELATED_RECOM = 140;
    public static final int RELATED_RECOM_STAT = 141;
}
