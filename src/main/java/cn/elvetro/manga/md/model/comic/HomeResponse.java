/*
 * Groups a home page's comics and goods with its previous-page and next-page flags.
 */
package cn.elvetro.manga.md.model.comic;

import cn.elvetro.manga.logic.BaseResponse;

public class HomeResponse extends BaseResponse {
    public boolean hasPrev;
    public boolean hasNext;
    public Comic[] comics;
    public GoodsInfo[] goods;
}
