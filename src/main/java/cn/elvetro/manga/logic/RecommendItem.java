package cn.elvetro.manga.logic;

import cn.elvetro.manga.ui.hd.HDViewRecomGallery;

/**
 * A picture of the tablet recommend gallery and the link it opens.
 */
public class RecommendItem extends HDViewRecomGallery.RecomItem {
    public int count = 0;
    public int id = 0;
    public String imageUrl = "";
    public String linkParam = "";
    public int linkType = 0;
    public int position = 0;
    public String target = "";
    public String title = "";
    public int type = 0;
}
