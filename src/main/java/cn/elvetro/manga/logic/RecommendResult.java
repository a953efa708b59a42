/*
 * Response with recommended manga plus lists of keywords and tags.
 */
package cn.elvetro.manga.logic;

import java.util.ArrayList;

public class RecommendResult extends BaseResponse {
    public ArrayList<RecomManga> recommendMangas;
    public ArrayList<String> keywords;
    public ArrayList<String> tags;
}
