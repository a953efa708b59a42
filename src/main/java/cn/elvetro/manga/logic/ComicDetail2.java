/*
 * A plain holder for a comic's detail fields, with two helpers: one derives shortTitle from
 * tagline, the other countValue from countText. Each helper only works on the raw field it reads,
 * so that field has to be set first.
 */
package cn.elvetro.manga.logic;

import android.text.TextUtils;

public class ComicDetail2 {

    //封面
    public String coverUrl;

    //名称
    public String tagline;
    public String shortTitle;

    //作者
    public String author;

    //画师
    public String artist;

    //出版社
    public String publisher;

    //摘要
    public String summary;

    //副标题
    public String subtitle;

    //是否完结
    public boolean finished;

    //最后一话
    public String lastChapter;

    //总话数文字
    public String countText;

    //总话数
    public int countValue;

    //更新时间文字
    public String updateTime;

    //排序
    public int sortOrder;

    //评分
    public int ratingCount;

    //地区
    public String region;

    // 分类
    public String genre;

    // 关联漫画
    public int linkId;

    // 去掉第一个 "[" 和第一个 "]"
    public void extractTitle() {
        // A null or empty tagline leaves shortTitle untouched. Both brackets must be present, in
        // any order; e.g. "[New]Title" becomes "NewTitle", while "Title]" is kept as it is.
        if (!TextUtils.isEmpty(tagline)) {
            shortTitle = "";
            int startIndex = tagline.indexOf("[");
            int endIndex = tagline.indexOf("]");
            if (startIndex != -1 && endIndex != -1) {
                shortTitle = tagline.replaceFirst("\\[", "");
                shortTitle = shortTitle.replaceFirst("\\]", "");
            } else {
                shortTitle = tagline;
            }
        }
    }

    public void parseCountValue() {
        if (!TextUtils.isEmpty(countText)) {
            // countText must be a plain decimal integer; other text, such as "12话", makes
            // Integer.valueOf throw NumberFormatException. Empty text leaves countValue unchanged.
            countValue = Integer.valueOf(countText);
        }
    }
}
