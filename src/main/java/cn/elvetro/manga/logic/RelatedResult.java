package cn.elvetro.manga.logic;

import org.json.JSONArray;

/**
 * The manga and apps related to a manga; which of them to fetch is given by the FLAG bits.
 */
public class RelatedResult {
    public static final int FLAG_GET_MANGALIST = 1;
    public static final int FLAG_GET_APPLIST = 2;

    public int code = -1;
    public JSONArray mangaData;
    public JSONArray appData;
}
